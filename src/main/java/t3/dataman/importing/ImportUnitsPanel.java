/*
 * Builds the import-units editor: a top row with the source SQL schema viewer and the target
 * MongoDB connection picker, a toolbar with add, mappings and remove buttons, and a four-column
 * checkbox table bound to the configuration's units list. Checkbox toggles, cell edits,
 * context-menu actions and toolbar buttons all change ImportUnit objects and then refresh the
 * viewer, and many of them also ask the controller to update its title. Each listener is a
 * separate class that is given this panel and the controller. Drag and drop reorders units, and
 * the dragged units are held in draggedUnits between the start and the end of the drag.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.OsUtils;
import t3.utils.export.connection.ConnectionPicker;
import t3.utils.export.source.SchemaViewer;
import t3.utils.gui.EditActivationStrategy;
import t3.utils.gui.ResourceImages;
import t3.utils.querytree.ImportUnit;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

/**
 * Checkbox table of import units, with a connection row and a toolbar. It stores its widgets in
 * controller fields (contentArea, schemaPreview, addUnitsItem, unitViewer), so the controller cannot
 * use them before this constructor has run.
 */
class ImportUnitsPanel extends Composite {

	final SqlMigrationTab controller;
	/**
	 * Units of the current drag. The drag listener sets this at drag start and clears it when the
	 * drag finishes; the drop listener reads it to move units and refuses drops while it is null.
	 */
	List draggedUnits;

	public ImportUnitsPanel(SqlMigrationTab controller, Composite parent, int style) {
		super(parent, style);
		this.controller = controller;
		setLayout(LayoutBuilder.noMargins().create());

		Composite composite = new Composite(this, SWT.NONE);
		GridDataFactory2 gd = GridDataFactory2.builder().grab(true, false);
		composite.setLayoutData(gd.create());
		composite.setLayout(LayoutBuilder.noMargins().margins(0, 0, 5, 0).create());

		// row of configuration items
		controller.contentArea = new Composite(composite, SWT.NONE);
		controller.contentArea.setLayoutData(GridDataFactory2.builder().grab(true, true).create());
		controller.contentArea.setLayout(LayoutBuilder.defaults().margin(0).columns(2).create());
		Label srcConLbl = new Label(controller.contentArea, SWT.NONE);
		srcConLbl.setText("Source SQL connection:");
		srcConLbl.setLayoutData(GridDataFactory2.builder().align(SWT.BEGINNING, SWT.CENTER).create());
		// The schema viewer reports source selection and clearing to a SourceConnectionListener,
		// which attaches or disconnects the source through the controller.
		controller.schemaPreview = new SchemaViewer(controller.contentArea, new SourceConnectionListener(this, controller));
		controller.schemaPreview.setLayoutData(GridDataFactory2.builder().grab(true, true).align(SWT.FILL, SWT.CENTER).create());
		controller.schemaPreview.clearSelection();
		Composite targetRow = new Composite(controller.contentArea, SWT.NONE);
		targetRow.setLayout(LayoutBuilder.noMargins().columns(2).create());
		// The target row spans both columns of the two-column content area, so it sits on its own
		// line below the label and schema viewer pair.
		targetRow.setLayoutData(GridDataFactory2.builder().span(2, 1).grab(true, true).align(SWT.FILL, SWT.FILL).create());

		ConnectionPicker targetPicker = ConnectionPicker.create(targetRow, "Target MongoDB connection", true);
		// A null connection clears the target in the configuration; otherwise only the
		// connection's info object is stored.
		targetPicker.setOnChange(con -> {
			if (con == null) {
				controller.importConfig.setTargetConnection(null);
			} else {
				controller.importConfig.setTargetConnection(con.getInfo());
			}
		});
		// Preselect only when the configuration already has a target, so a configuration without
		// one leaves the picker empty.
		if (controller.importConfig.getTargetConnection() != null) {
			targetPicker.select(controller.importConfig.getTargetConnection());
		}

		// buttons
		ToolBar tb = new ToolBar(this, SWT.RIGHT);
		tb.setLayoutData(GridDataFactory2.builder().create());
		tb.setLayout(LayoutBuilder.noMargins().columns(2).create());

		controller.addUnitsItem = new ToolItem(tb, SWT.PUSH);
		controller.addUnitsItem.setImage(ResourceImages.getImage("/t3/utils/fc/16x16/add_gt.png"));
		controller.addUnitsItem.setText("Add import units");
		controller.addUnitsItem.setToolTipText("Add import units");
		controller.addUnitsItem.addSelectionListener(new AddUnitsSelectionListener(this, controller));
		// Adding units needs a SQL source, so the enabled state follows whether
		// controller.sqlSource is set when the panel is built.
		controller.addUnitsItem.setEnabled(controller.sqlSource != null);

		ToolItem itemM = new ToolItem(tb, SWT.PUSH);
		itemM.setImage(ResourceImages.getImage("/t3/utils/fc/16x16/pencil.png"));
		itemM.setText("Mappings");
		itemM.setToolTipText("Edit relationship mappings");
		itemM.addSelectionListener(new MappingsSelectionListener(this, controller));
		// Starts disabled; the selection listener further down enables it once at least one unit
		// is selected.
		itemM.setEnabled(false);

		ToolItem itemX = new ToolItem(tb, SWT.PUSH);
		itemX.setImage(ResourceImages.getImage("/t3/utils/fc/16x16/delete_gt.png"));
		itemX.setText("Remove");
		itemX.setToolTipText("Remove import unit(s)");
		itemX.addSelectionListener(new RemoveSelectionListener(this, controller));
		// Starts disabled; the selection listener further down enables it once at least one unit
		// is selected.
		itemX.setEnabled(false);

		// main panel
		Composite tableWrapper = new Composite(this, SWT.NONE);
		tableWrapper.setLayoutData(GridDataFactory2.builder().grab(true, true).create());
		final Table table = new Table(tableWrapper,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Assign the viewer before the providers, listeners and editors below are attached,
		// because they all reach it through this controller field.
		controller.unitViewer = new CheckboxTableViewer(table);

		table.setHeaderVisible(true);
		if (OsUtils.isWindows())
			table.setLinesVisible(false);
		else
			table.setLinesVisible(true);

		controller.unitViewer.setCheckStateProvider(new CheckStateProvider(this, controller));
		// Toggling a checkbox writes the included flag straight onto the unit, then refreshes the
		// table and updates the title.
		controller.unitViewer.addCheckStateListener(e -> {
			ImportUnit unit = (ImportUnit) e.getElement();
			unit.setIncluded(e.getChecked());
			controller.unitViewer.refresh();
			controller.updateTitle();
		});

		TableColumn tblclmnTable = new TableColumn(table, SWT.NONE);
		tblclmnTable.setText("Source table");
		TableViewerColumn sourceTableColumn = new TableViewerColumn(controller.unitViewer, tblclmnTable);
		sourceTableColumn.setLabelProvider(new SourceTableLabelProvider(this, controller));
		
		TableColumn tblclmnDbn = new TableColumn(table, SWT.NONE);
		tblclmnDbn.setText("Target database");
		TableViewerColumn databaseColumn = new TableViewerColumn(controller.unitViewer, tblclmnDbn);
		databaseColumn.setLabelProvider(new TargetDatabaseLabelProvider(this, controller));
		
		TableColumn tblclmnCol = new TableColumn(table, SWT.NONE);
		tblclmnCol.setText("Target collection");
		TableViewerColumn collectionColumn = new TableViewerColumn(controller.unitViewer, tblclmnCol);
		collectionColumn.setLabelProvider(new TargetCollectionLabelProvider(this, controller));
		
		TableColumn tblclmnStruc = new TableColumn(table, SWT.NONE);
		tblclmnStruc.setText("Insertion mode");
		TableViewerColumn insertionModeColumn = new TableViewerColumn(controller.unitViewer, tblclmnStruc);
		insertionModeColumn.setLabelProvider(new InsertionModeLabelProvider(this, controller));

		// table column layout
		TableColumnLayout tcl_composite = new TableColumnLayout();
		// All four columns carry weight 1, so each takes a quarter of the table width.
		tcl_composite.setColumnData(tblclmnTable, new ColumnWeightData(1));
		tcl_composite.setColumnData(tblclmnDbn, new ColumnWeightData(1));
		tcl_composite.setColumnData(tblclmnCol, new ColumnWeightData(1));
		tcl_composite.setColumnData(tblclmnStruc, new ColumnWeightData(1));
		tableWrapper.setLayout(tcl_composite);

		// cell editors
		sourceTableColumn.setEditingSupport(new AliasEditingSupport(this, controller.unitViewer, controller));
		databaseColumn.setEditingSupport(new DatabaseNameEditingSupport(this, controller.unitViewer, controller));
		collectionColumn.setEditingSupport(new CollectionNameEditingSupport(this, controller.unitViewer, controller));
		insertionModeColumn.setEditingSupport(new InsertionModeEditingSupport(this, controller.unitViewer, controller));

		// TABBING_VERTICAL moves the active editor between rows with Tab, and KEYBOARD_ACTIVATION
		// lets the keyboard start an edit under the given activation strategy.
		TableViewerEditor.create(controller.unitViewer, new EditActivationStrategy(controller.unitViewer), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		controller.unitViewer.getTable().setHeaderVisible(true);
		controller.unitViewer.getTable().setLinesVisible(false);

		// The input must be a List; each refresh takes a new array from it, so units added, moved
		// or removed in the configuration list appear after the next refresh.
		controller.unitViewer.setContentProvider((IStructuredContentProvider) inputElement -> ((List) inputElement).toArray());
		// configure table viewer
		controller.unitViewer.setInput(controller.importConfig.getUnits());

		Table tbl = controller.unitViewer.getTable();

		// context menu for tables
		{
			// The menu stays empty here; UnitsMenuListener fills it from the current selection
			// each time it is shown.
			Menu contextMenu = new Menu(tbl);
			tbl.setMenu(contextMenu);
			contextMenu.addMenuListener(new UnitsMenuListener(this, controller, contextMenu));
		}

		// Both buttons are enabled only when the controller reports a non-empty unit selection,
		// and disabled otherwise.
		controller.unitViewer.addSelectionChangedListener(e -> {
			itemM.setEnabled(!controller.selectedUnits().isEmpty());
			itemX.setEnabled(!controller.selectedUnits().isEmpty());
		});

		// delete
		controller.unitViewer.getTable().addKeyListener(new UnitsKeyListener(this, controller));

		// drag and drop
		setupDragAndDrop();

	}

	/**
	 * Registers move-only drag and drop on the units table, with text as the only transfer type.
	 * The drag listener records the selected units in draggedUnits and the drop listener moves
	 * them in the configuration. A drop is refused while draggedUnits is null, so drops from
	 * outside this table are never accepted.
	 */
	private void setupDragAndDrop() {

		Transfer[] flavours = new Transfer[] { TextTransfer.getInstance() };
		controller.unitViewer.addDragSupport(DND.DROP_MOVE, flavours, new UnitsDragListener(this));
		controller.unitViewer.addDropSupport(DND.DROP_MOVE, flavours, new UnitsDropListener(this, controller.unitViewer));

	}

}
