/*
 * Builds the import editing surface: on the left, a vertical split holds a dataset toolbar and
 * tree above a schema toolbar and tree; on the right, NULL and error handling options sit above a
 * collapsible preview. Toolbar and tree handlers edit the shared QueryTree configuration and
 * SchemaModel, then call refreshAll. That call stamps lastChangeTime, runs registered refresh
 * listeners, refreshes both trees and toolbar states, and restarts the preview on a background
 * thread when a root dataset and SQL connection exist. Dialog-driven edits go through
 * runIfUnchanged, which drops the edit if a refresh happened during metadata prefetch.
 */
package t3.dataman.importing;

import static java.lang.String.format;
import static t3.dataman.importing.SchemaAction.*;
import static t3.utils.gui.ResourceImages.getImage;
import static t3.utils.gui.dialogs.Dialogs.openConfirm;
import static t3.utils.gui.dialogs.Dialogs.openError;
import static t3.utils.gui.dialogs.Dialogs.openInformation;
import static t3.utils.swt.Widgets.addHelpLabel;
import static t3.utils.swt.Widgets.addSeparatorLine;
import static t3.utils.swt.Widgets.addToolSeparator;
import static t3.utils.swt.Widgets.isDisposing;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.TableInfo;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SchemaModel;
import t3.sqlnosql.schema.Table2;
import t3.utils.Utils;
import t3.utils.analytics.UsageLogger;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.export.preview.CollapsibleSection;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.TabCloseable;
import t3.utils.migration.document.collector.MigrationCollector;
import t3.utils.migration.document.runner.MigrationRunner;
import t3.utils.migration.document.runner.MigrationTask;
import t3.utils.querytree.ColumnRef;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.MigrationSource;
import t3.utils.querytree.Node;
import t3.utils.querytree.ObjectNode;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TableRef;
import t3.utils.querytree.TreeQueries;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.swt.StyledComposite;
import t3.utils.text.DigitsVerifyListener;

/**
 * Composite widget containing the dataset tree, the schema tree, and the
 * affiliated schema toolbar.
 */
class DatasetSchemaEditor extends Composite implements TabCloseable {

	RelationTreePanel datasetTree;
	SchemaTreePanel schemaTree;
	/**
	 * Shows preview documents while a root dataset and connection exist; refreshAll clears it
	 * otherwise.
	 */
	final CollapsibleSection previewPanel;

	/**
	 * The preview run currently in flight; startPreview cancels it before replacing it with a new
	 * one.
	 */
	private MigrationTask previewTask;
	/**
	 * Created inside the preview section's content callback rather than directly in the
	 * constructor; startPreview reads both widgets, and the two array-limit listeners use them
	 * too.
	 */
	Button limitArrayCheckbox;
	Text arrayLengthText;

	private final SqlMigrationTab host;
	final QueryTree configuration;
	private final SchemaModel schemaModel;

	/**
	 * Run at the start of every refreshAll, before the disposal check, so they still run while the
	 * widget is being disposed.
	 */
	private List<Runnable> refreshListeners = new ArrayList<>();

	/**
	 * Written by refreshAll and compared in the runIfUnchanged callback; volatile so a write on
	 * one thread is visible in a callback on another. It stays null until the first refresh.
	 */
	private volatile Instant lastChangeTime;
	/**
	 * Each toolbar item paired with the actions it dispatches; filled by bindActions and read by
	 * updateToolItemStates.
	 */
	private final Set<Pair<ToolItem, List<SchemaAction>>> toolItemActions = new HashSet<>();

	/**
	 * Extra name-to-dataset entries that findColumnSchema consults in addition to the
	 * configuration's own tables.
	 */
	final Map<String, TableRef> extraDatasets = new HashMap<>();

	/**
	 * Widgets are built top-down in creation order, so the toolbars are created before the trees
	 * they sit above.
	 */
	DatasetSchemaEditor(Composite parent, final QueryTree queryTree, final SchemaModel schemaModel, SqlMigrationTab host) {
		super(parent, SWT.NONE);
		this.host = host;
		this.configuration = queryTree;
		this.schemaModel = schemaModel;

		setLayout(LayoutBuilder.newLayout().margins(3, 3, 5, 0).spacing(0, 5).create());

		// Horizontal split: the dataset and schema column goes on the left, the options and
		// preview box on the right.
		StyledComposite sasher = new StyledComposite(this, SWT.HORIZONTAL);
		sasher.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());
		sasher.setLayout(LayoutBuilder.newLayout().create());

		StyledComposite splitter = new StyledComposite(sasher, SWT.VERTICAL);
		splitter.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());
		splitter.setLayout(LayoutBuilder.newLayout().create());

		Composite imports = new Composite(splitter, SWT.NONE);
		imports.setLayoutData(GridDataFactory2.newGridData().create());
		imports.setLayout(LayoutBuilder.newLayout().create());

		Composite importsToolbar = new Composite(imports, SWT.NONE);
		importsToolbar.setLayoutData(GridDataFactory2.newGridData().grab(true, false).create());
		importsToolbar.setLayout(LayoutBuilder.newLayout().create());
		createDatasetsView(importsToolbar);

		createDatasetTree(imports);

		Composite schemaEdit = new Composite(splitter, SWT.NONE);
		schemaEdit.setLayoutData(GridDataFactory2.newGridData().create());
		schemaEdit.setLayout(LayoutBuilder.newLayout().create());

		createSchemaToolbar(schemaEdit);
		createSchemaTree(schemaEdit);

		// Must come after createSchemaTree, since it reads schemaTree.getMenuActions().
		updateToolItemStates();

		Composite previewBox = new Composite(sasher, SWT.NONE);
		previewBox.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());
		previewBox.setLayout(LayoutBuilder.newLayout().create());

		Composite migrationOptions = new Composite(previewBox, SWT.NONE);
		// Three columns per row: caption label, option combo, help label.
		migrationOptions.setLayout(LayoutBuilder.newLayout().spacing(0, 0).columns(3).create());
		migrationOptions.setLayoutData(GridDataFactory2.newGridData().grab(true, false).create());

		new Label(migrationOptions, SWT.NONE).setText("SQL NULL values: ");
		OptionCombo<NullHandling> cmbNullHandling = OptionCombo.forEnum(migrationOptions,
				NullHandling.class,
				schemaModel.getNullHandling(),
				NullHandling::getUserFriendlyDescription);
		cmbNullHandling.setLayoutData(GridDataFactory2.newGridData().grab(true, false).create());
		// Stores the chosen handling in the schema model; the refresh then restarts the preview so
		// it reflects the choice.
		cmbNullHandling.setSelectionListener(handling -> {
			schemaModel.setNullHandling(handling);
			refreshAll();
		});
		addHelpLabel(migrationOptions, "How to handle SQL NULL values");

		new Label(migrationOptions, SWT.NONE).setText("On error: ");
		OptionCombo<ErrorHandling> cmbErrorHandling = OptionCombo.forEnum(migrationOptions,
				ErrorHandling.class,
				schemaModel.getErrorHandling(),
				ErrorHandling::getUserFriendlyDescription);
		cmbErrorHandling.setLayoutData(GridDataFactory2.newGridData().grab(true, false).create());
		cmbErrorHandling.setSelectionListener(handling -> {
			schemaModel.setErrorHandling(handling);
			refreshAll();
		});
		addHelpLabel(migrationOptions, "How to handle errors on data import");

		addSeparatorLine(previewBox);

		// The checkbox starts checked and the length starts at "5", so by default every preview
		// array is capped at 5 elements.
		this.previewPanel = new CollapsibleSection(previewBox, SWT.NONE, true, composite -> {
			Composite limitComposite = new Composite(composite, SWT.NONE);
			limitComposite.setLayoutData(GridDataFactory2.newGridData().create());
			limitComposite.setLayout(LayoutBuilder.newLayout().columns(2).create());

			final String arrayLimitMessage = "If enabled, all arrays in the preview will be limited to this length. "
					+ "Use this if your intended result has very large array which would otherwise slow "
					+ "down the preview";

			limitArrayCheckbox = new Button(limitComposite, SWT.CHECK);
			limitArrayCheckbox.setLayoutData(GridDataFactory2.newGridData().create());
			limitArrayCheckbox.setText("Limit length of arrays in preview");
			limitArrayCheckbox.setToolTipText(arrayLimitMessage);
			limitArrayCheckbox.setSelection(true);
			limitArrayCheckbox.addSelectionListener(new ArrayLimitToggleListener(this));

			arrayLengthText = new Text(limitComposite, SWT.CENTER | SWT.BORDER | SWT.SINGLE);
			arrayLengthText.setText("5");
			arrayLengthText.setLayoutData(GridDataFactory2.newGridData()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.hint(30, SWT.DEFAULT)
					.create());
			arrayLengthText.setToolTipText(arrayLimitMessage);
			arrayLengthText.addKeyListener(new ArrayLimitKeyListener(this));
			// The field may still be left empty, which startPreview treats as no cap.
			arrayLengthText.addVerifyListener(new DigitsVerifyListener());
		});
		previewPanel.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());

		// Same condition refreshAll uses, so a preview only runs once there is both a root dataset
		// and an SQL source.
		if (configuration.hasRoot() && getConnection() != null) {
			startPreview();
		}
	}

	/**
	 * Dataset toolbar with three buttons: set the root dataset, add a one-to-one dataset, and
	 * remove the selected dataset. Each listener receives this editor.
	 */
	private void createDatasetsView(Composite parent) {
		Composite box = new Composite(parent, SWT.NONE);
		box.setLayoutData(GridDataFactory2.newGridData().create());
		box.setLayout(LayoutBuilder.newLayout().columns(2).create());

		final Label lblDatasets = new Label(box, SWT.NONE);
		lblDatasets.setLayoutData(GridDataFactory2.newGridData().align(SWT.BEGINNING, SWT.CENTER).create());
		lblDatasets.setText("Datasets view");

		final ToolBar toolbar = new ToolBar(box, SWT.LEFT);
		toolbar.setLayoutData(GridDataFactory2.newGridData().create());

		final ToolItem tiMainDataset = new ToolItem(toolbar, SWT.PUSH);
		tiMainDataset.setImage(getImage("/t3/utils/fc/16x16/main_dataset_add.png"));
		tiMainDataset.setToolTipText("Set/replace root dataset");
		tiMainDataset.addSelectionListener(new SelectRootDatasetListener(this));

		final ToolItem tiOneToOne = new ToolItem(toolbar, SWT.PUSH);
		tiOneToOne.setImage(getImage("/t3/utils/other/one_to_one_add.png"));
		tiOneToOne.setToolTipText("Add dataset based on a one-to-one relationship");
		tiOneToOne.addSelectionListener(new SelectDatasetListener(this));

		final ToolItem remove = new ToolItem(toolbar, SWT.PUSH);
		remove.setImage(getImage("/t3/utils/fc/16x16/delete_gt.png"));
		remove.setToolTipText("Remove selected dataset");
		remove.addSelectionListener(new RelationSelectListener(this));

	}

	/**
	 * Wires the dataset tree's callbacks for adding, editing, removing and renaming datasets, all
	 * of which end in refreshAll.
	 */
	private void createDatasetTree(Composite parent) {
		this.datasetTree = new RelationTreePanel(parent, SWT.NONE);
		datasetTree.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());
		datasetTree.setModel(configuration);
		datasetTree.setOnAddRelation(this::addOneToOne);

		// Runs after metadata prefetch. The relation dialog opens preset to the relation's parent,
		// child table and join conditions. On OK the child is repointed while keeping its dataset
		// name, so only catalog, schema and table change.
		datasetTree.setOnEditDataset((dataset, relation) -> runIfUnchanged(() -> {
			List<TableRef> tables = getDatasets(dataset);

			// Collectors.toMap throws IllegalStateException on duplicate keys, so this relies on
			// dataset names being unique within the join.
			final Map<String, TableRef> tablesByName = tables.stream()
					.collect(Collectors.toMap(TableRef::getName, Function.identity()));

			// The parent is looked up by name among this join's datasets; HashMap.get yields null
			// if it is not among them.
			RelationContext context = new RelationContext(tables, getSelectableTables(tables),
					getForeignKeys(tables),
					this::findSchema, this::pickTable,
					tablesByName.get(relation.getParentDatasetName()), relation.getDataset().toIdentifier(),
					relation.getJoinConditions());

			RelationDialog dialog = new RelationDialog(getShell(), context);
			// Cancel leaves the relation exactly as it was.
			if (dialog.open() != Window.OK) {
				return;
			}

			TableRef oldTable = relation.getDataset();
			TableIdentifier ti = dialog.getChildTable();

			relation.setDataset(new TableRef(oldTable.getName(), ti.getCatalog(), ti.getSchema(), ti.getTable()));
			relation.setParentDatasetName(dialog.getParentDataset().getName());
			relation.setJoinConditions(dialog.getConditions());

			refreshAll();
		}));
		datasetTree.setOnRemoveDataset(this::removeDataset);

		// Example: renaming "orders" to " orders " trims to "orders", which equals the old name
		// and does nothing. A blank name or a name already used anywhere in the configuration is
		// rejected with a message.
		datasetTree.setOnItemAction((oldName, name) -> {
			name = name.trim();

			if (name.equals(oldName)) {
				return;
			}

			if (StringUtils.isBlank(name)) {
				openInformation(getShell(), "Empty name", "Please choose a non-blank name");
				return;
			}

			// Names are gathered from the whole configuration, not just this join, so dataset
			// names stay unique configuration-wide.
			Set datasetNames = configuration.getTables().stream()
					.map(TableRef::getName)
					.collect(Collectors.toSet());

			if (datasetNames.contains(name)) {
				openInformation(getShell(), "Duplicate dataset name", format("This configuration already contains a dataset named '%s'", name));
				return;
			}

			configuration.renameDataset(oldName, name);
			refreshAll();
		});
	}

	/**
	 * Each schema tool item is bound to one or more schema actions. The item is enabled when any
	 * bound action is available, and the full action list goes to its MenuDispatchListener.
	 */
	private void createSchemaToolbar(Composite schemaEdit) {
		Composite schemaToolbarBox = new Composite(schemaEdit, SWT.NONE);
		schemaToolbarBox.setLayoutData(GridDataFactory2.newGridData().create());
		schemaToolbarBox.setLayout(LayoutBuilder.newLayout().columns(2).create());

		final Label lblSchemaTree = new Label(schemaToolbarBox, SWT.NONE);
		lblSchemaTree.setLayoutData(GridDataFactory2.newGridData().align(SWT.BEGINNING, SWT.CENTER).create());
		lblSchemaTree.setText("Schema view");

		final ToolBar tbnSchemaTree = new ToolBar(schemaToolbarBox, SWT.LEFT);
		tbnSchemaTree.setLayoutData(GridDataFactory2.newGridData().create());

		final ToolItem tiAddOneToOne = new ToolItem(tbnSchemaTree, SWT.PUSH);
		tiAddOneToOne.setImage(getImage("/t3/utils/other/one_to_one_add.png"));
		tiAddOneToOne.setToolTipText("Add dataset based on a one-to-one relationship."
				+ " Optionally add all of its columns as fields too.");
		bindAction(tiAddOneToOne, ADD_ONE_TO_ONE);

		addToolSeparator(tbnSchemaTree, 16);

		final ToolItem tiAddFinal = new ToolItem(tbnSchemaTree, SWT.PUSH);
		tiAddFinal.setImage(getImage("/t3/utils/fc/16x16/column_add.png"));
		tiAddFinal.setToolTipText("Add field");
		// Example: "Add field" is enabled when the current state offers either ADD_FINAL_FIELD or
		// SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY.
		bindActions(tiAddFinal, Lists.newArrayList(ADD_FINAL_FIELD, SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));

		final ToolItem tiAddArray = new ToolItem(tbnSchemaTree, SWT.PUSH);
		tiAddArray.setImage(getImage("/t3/utils/fc/16x16/array_add.png"));
		tiAddArray.setToolTipText("Add array");
		bindActions(tiAddArray, Lists.newArrayList(ADD_ARRAY_FIELD, SET_ARRAY_AS_CONTENT_OF_ARRAY));

		final ToolItem tiAddObject = new ToolItem(tbnSchemaTree, SWT.PUSH);
		tiAddObject.setImage(getImage("/t3/utils/fc/16x16/object_add.png"));
		tiAddObject.setToolTipText("Add object");
		bindActions(tiAddObject, Lists.newArrayList(ADD_OBJECT_FIELD, SET_OBJECT_AS_CONTENT_OF_ARRAY));

		addToolSeparator(tbnSchemaTree, 16);

		final ToolItem edit = new ToolItem(tbnSchemaTree, SWT.PUSH);
		edit.setImage(getImage("/t3/utils/fc/16x16/pencil.png"));
		edit.setToolTipText("Edit / rename");
		bindActions(edit, Lists.newArrayList(EDIT, RENAME));

		final ToolItem clearArray = new ToolItem(tbnSchemaTree, SWT.PUSH);
		clearArray.setImage(getImage("/t3/utils/fc/16x16/array_erase.png"));
		clearArray.setToolTipText("Clear array content");
		bindAction(clearArray, CLEAR_ARRAY);

		final ToolItem remove = new ToolItem(tbnSchemaTree, SWT.PUSH);
		remove.setImage(getImage("/t3/utils/fc/16x16/delete_gt.png"));
		remove.setToolTipText("Remove selected");
		bindActions(remove, Lists.newArrayList(REMOVE_MULTIPLE_FIELDS, REMOVE_ONE_FIELD));

		addToolSeparator(tbnSchemaTree, 16);

		final ToolItem moveUp = new ToolItem(tbnSchemaTree, SWT.PUSH);
		moveUp.setImage(getImage("/t3/utils/fc/16x16/arrow_up.png"));
		moveUp.setToolTipText("Move selected field up");
		bindAction(moveUp, MOVE_FIELD_UP);

		final ToolItem moveDown = new ToolItem(tbnSchemaTree, SWT.PUSH);
		moveDown.setImage(getImage("/t3/utils/fc/16x16/arrow_down.png"));
		moveDown.setToolTipText("Move selected field down");
		bindAction(moveDown, MOVE_FIELD_DOWN);
	}

	private void createSchemaTree(Composite schemaEdit) {
		this.schemaTree = new SchemaTreePanel(schemaEdit, SWT.NONE);
		schemaTree.setLayoutData(GridDataFactory2.newGridData().grab(true, true).create());
		schemaTree.setModel(configuration);
		schemaTree.setActionHandler(new FieldActionHandler(this));
		schemaTree.setOnChange(this::updateToolItemStates);
		schemaTree.setOnChange(() -> datasetTree.setRelation(schemaTree.getSelectedFieldJoin()));
		// Field rename: the new name must be a valid key per NamingUtils and not already present
		// in the object. The field's value is then stored under the new name via addFieldNamed
		// before refreshing.
		schemaTree.setOnFieldEdit((object, oldName, newName) -> {
			if (newName.equals(oldName)) {
				return;
			}

			if (!NamingUtils.isValidKey(newName)) {
				showInvalidFieldError(newName);
				return;
			}

			if (object.hasField(newName)) {
				showDuplicateFieldError(newName);
				return;
			}

			object.addFieldNamed(oldName, newName, object.getField(oldName));
			refreshAll();
		});
	}

	final void showDuplicateFieldError(String fieldName) {
		openError(getShell(), "Duplicate field name", format("This object already contains a field named '%s'", fieldName));
	}

	final void showInvalidFieldError(String fieldName) {
		openError(getShell(), "Invalid field name", format("'%s' is not a valid key for MongoDB", fieldName));
	}

	final void showColumnsError() {
		openError(getShell(), "Cannot read list of columns", "Studio 3T cannot determine which columns are available in this context");
	}

	public QueryTree getConfiguration() {
		return configuration;
	}

	public SchemaModel getSchemaModel() {
		return schemaModel;
	}

	/**
	 * May return null; every caller that starts a preview or opens table selection checks for null
	 * first.
	 */
	final Database getConnection() {
		return host.getSqlSource();
	}

	final SchemaLoader getMetadataProvider() {
		return host.getSchemaLoader();
	}

	/**
	 * Removing the root dataset asks for confirmation and skips the dependents question. A
	 * non-root dataset with dependents offers Cancel (0), Keep references (1) or Remove references
	 * (2); closing that question (SWT.DEFAULT) cancels too.
	 */
	void removeDataset(DatasetJoin join, TableRef dataset) {
		// The root is the root node context's main dataset, not merely the first dataset in a
		// join.
		if (dataset.equals(configuration.getRoot().getContext().getMainDataset())) {
			if (!openConfirm(getShell(), "Remove root dataset",
					"This is the root dataset. Removing it will totally clear the current configuration.",
					"Remove root dataset")) {
				return;
			}
		} else if (configuration.hasTableDependents(dataset)) {
			int choice = new MessageDialog(getShell(), "There are references to this dataset", null,
					"The current configuration contains fields and/or relations that reference the dataset that you're "
							+ "attempting to remove. Do you want to remove them as well?",
					MessageDialog.INFORMATION, new String[]{"&Cancel", "&Keep references", "&Remove references"}, -1).open();

			if (choice == 0 || choice == SWT.DEFAULT) {
				return;
			}
			// Only "Remove references" deletes dependent fields and relations; "Keep references"
			// leaves them in the configuration.
			if (choice == 2) {
				configuration.removeTable(dataset);
			}
		}

		// Removing a join's main dataset drops the whole join; any other dataset only loses its
		// relation within the join.
		if (dataset.equals(join.getMainDataset())) {
			configuration.removeJoin(join);
		} else {
			join.removeRelation(dataset);
		}

		refreshAll();
	}

	private void bindAction(ToolItem toolItem, SchemaAction action) {
		bindActions(toolItem, Collections.singletonList(action));
	}

	/**
	 * Records the pair for enablement and attaches the dispatcher. Both steps are needed, or the
	 * item would either never update its enabled state or do nothing when clicked.
	 */
	private void bindActions(ToolItem toolItem, List<SchemaAction> actions) {
		toolItemActions.add(new Pair<>(toolItem, actions));
		toolItem.addSelectionListener(new MenuDispatchListener(this, actions));
	}

	/**
	 * Enables an item when at least one of its actions is among the keys of
	 * schemaTree.getMenuActions(). Example: an item bound to [EDIT, RENAME] stays enabled if only
	 * RENAME is offered.
	 */
	private void updateToolItemStates() {
		final Set available = schemaTree.getMenuActions().keySet();

		for (Pair<ToolItem, List<SchemaAction>> e : toolItemActions) {
			ToolItem toolItem = e.getFirst();
			List<SchemaAction> actions = e.getSecond();

			toolItem.setEnabled(actions.stream().anyMatch(available::contains));
		}
	}

	private Table2 getSchemaOf(TableRef table) {
		return findSchema(table.toIdentifier());
	}

	/**
	 * Without a metadata provider this yields Table2.empty(), so column lookups return nothing
	 * instead of failing.
	 */
	Table2 findSchema(TableIdentifier datasetName) {
		if (getMetadataProvider() == null) {
			return Table2.empty();
		}
		return getMetadataProvider().loadSchema(datasetName);
	}

	/**
	 * Returns the datasets of the join that contains the given object node.
	 */
	List getDatasetsFor(ObjectNode obj) {
		TreeQueries queries = new TreeQueries(configuration);
		return queries.datasetsOf(queries.joinOf(obj));
	}

	/**
	 * Collects the columns of every dataset in the join that holds the predicate node.
	 */
	final List getColumnsOfPredicate(Node predicate) {
		TreeQueries queries = new TreeQueries(configuration);
		return getColumnsOf(queries.joinOf(predicate));
	}

	/**
	 * Concatenates each dataset's column refs in the order datasetsOf returns them. Same-named
	 * columns from different datasets stay distinct because each ref carries its dataset name.
	 */
	List getColumnsOf(DatasetJoin dataset) {
		List result = new ArrayList();
		for (TableRef data : getDatasets(dataset)) {
			result.addAll(getColumnRefs(data));
		}
		return result;
	}

	final List<TableRef> getDatasets(DatasetJoin current) {
		TreeQueries queries = new TreeQueries(configuration);
		return queries.datasetsOf(current);
	}

	/**
	 * Example: dataset "c" over a table with columns id and name yields ColumnRef("c","id") and
	 * ColumnRef("c","name").
	 */
	List getColumnRefs(TableRef data) {
		return getSchemaOf(data).getColumns().stream()
				.map(c -> new ColumnRef(data.getName(), c.getName()))
				.collect(Collectors.toList());
	}

	/**
	 * Configuration tables are put after extraDatasets, so a configuration dataset wins on a name
	 * clash. The method returns null for an unknown dataset name, and Optional.get throws
	 * NoSuchElementException if the column is absent.
	 */
	Column findColumnSchema(ColumnRef ref) {
		final Map<String, TableRef> tables = new HashMap<>();

		tables.putAll(extraDatasets);
		for (TableRef table : configuration.getTables()) {
			tables.put(table.getName(), table);
		}

		TableRef ti = tables.get(ref.getDatasetName());

		if (ti != null) {
			return getSchemaOf(ti).findColumn(ref.getColumn()).get();
		}

		return null;
	}

	/**
	 * After prefetch, offers the join's datasets in the relation dialog. On OK it adds a relation
	 * whose dataset name is made unique by toDatasetKey.
	 */
	final void addOneToOne(final DatasetJoin join) {
		runIfUnchanged(() -> {
			List<TableRef> tables = getDatasets(join);

			RelationContext context = new RelationContext(tables,
					getSelectableTables(tables),
					getForeignKeys(tables),
					this::findSchema, this::pickTable);

			RelationDialog dialog = new RelationDialog(getShell(), context);
			dialog.setMessage("Add one-to-one relationship");
			if (dialog.open() != Window.OK) {
				return;
			}

			join.addRelation(toDatasetKey(dialog.getChildTable()), dialog.getParentDataset().getName(),
					dialog.getConditions());

			refreshAll();
		});
	}

	/**
	 * The dataset name starts from the table name and is made unique against every dataset name in
	 * the configuration via NamingUtils.uniqueName. Catalog, schema and table are copied
	 * unchanged.
	 */
	TableRef toDatasetKey(TableIdentifier tableInfo) {
		Set knownNames = configuration.getTables().stream()
				.map(TableRef::getName)
				.collect(Collectors.toSet());

		String baseName = tableInfo.getTable();
		String name = NamingUtils.uniqueName(baseName, knownNames);
		return new TableRef(name, tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable());
	}

	/**
	 * Returns the union of each table's foreign keys, deduplicated by equals; the list is empty
	 * without a metadata provider.
	 */
	final List getForeignKeys(List<TableRef> tables) {
		if (getMetadataProvider() == null) {
			return Collections.emptyList();
		}

		return tables.stream()
				.flatMap(table -> getMetadataProvider().getForeignKeys(table.toIdentifier()).stream())
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Collects both ends of every foreign key of the given tables through UnitMapper.joinPair,
	 * deduplicated.
	 */
	private List getForeignKeyTables(List<TableIdentifier> tables) {
		List result = new ArrayList();

		if (getMetadataProvider() == null) {
			return result;
		}

		for (TableIdentifier info : tables) {
			for (ForeignKeyRef fkr : getMetadataProvider().getForeignKeys(info)) {
				Pair pair = UnitMapper.joinPair(fkr);
				result.add(pair.getFirst());
				result.add(pair.getSecond());
			}
		}

		return Utils.distinctList(result);
	}

	/**
	 * The timestamp is set first so any runIfUnchanged callback begun before this refresh sees the
	 * change and aborts.
	 */
	final void refreshAll() {
		lastChangeTime = Instant.now();

		for (Runnable callback : refreshListeners) {
			callback.run();
		}

		if (isDisposing(this)) {
			return;
		}

		this.datasetTree.refresh();
		this.schemaTree.refresh();
		updateToolItemStates();

		if (configuration.hasRoot() && getConnection() != null) {
			startPreview();
		} else {
			this.previewPanel.clear();
		}
	}

	/**
	 * Offers every table already in the configuration plus tables on either end of the given
	 * tables' foreign keys, without duplicates.
	 */
	final List getSelectableTables(List<TableRef> tables) {
		List selectables = new ArrayList();

		configuration.getTables().stream()
				.map(TableRef::toIdentifier)
				.forEach(selectables::add);

		selectables.addAll(getForeignKeyTables(
				tables.stream()
						.map(TableRef::toIdentifier)
						.collect(Collectors.toList())
		));

		return Utils.distinctList(selectables);
	}

	/**
	 * A preview is at most 10 rows. Arrays are capped at the entered length, or unlimited (-1)
	 * when the checkbox is cleared or no length is entered.
	 */
	private void startPreview() {
		int rowLimit = 10;
		// NumberUtils.toInt returns the default on any parse failure. So "12" caps arrays at 12,
		// while "" or an overflowing "99999999999" gives -1, meaning no cap.
		int arrayLenLimit = limitArrayCheckbox.getSelection() ? NumberUtils.toInt(arrayLengthText.getText(), -1) : -1;
		MigrationSource source = new MigrationSource(getConnection(), configuration, schemaModel, rowLimit, arrayLenLimit);
		MigrationCollector collector = new MigrationCollector();
		MigrationRunner mr = new MigrationRunner(source, collector);
		MigrationTask mt = new MigrationTask(new DocumentLoadCallback(this, collector));

		// The runner reports to the task, whose DocumentLoadCallback receives the collector's
		// documents.
		mr.setListener(mt);

		if (this.previewTask != null) {
			this.previewTask.cancel();
		}
		this.previewTask = mt;
		this.previewPanel.setLoading(true);

		// getConnection is non-null here because both callers check it before calling.
		UsageLogger.INSTANCE.logExecutedMigrationFromSql(getConnection().getDialect().getSqlFormat());
		// The migration runs off the UI thread so the editor stays responsive while the preview
		// loads.
		new Thread(mr).start();
	}

	final TableIdentifier pickTable() {
		return pickTableNamed("");
	}

	/**
	 * Returns null when there is no connection, the dialog is cancelled, or nothing is selected;
	 * otherwise it returns the selected table's catalog, schema and name.
	 */
	final TableIdentifier pickTableNamed(String message) {
		if (getConnection() == null) {
			return null;
		}

		TableSelectDialog ts = new TableSelectDialog(getShell(), getConnection());
		ts.setMessage(message);
		if (ts.open() != Window.OK) {
			return null;
		}

		TableInfo ti = ts.getSelection();
		if (ti == null) {
			return null;
		}

		return TableIdentifier.of(ti.getCatalog(), ti.getSchema(), ti.getName());
	}

	/**
	 * Runs the callback once metadata has been fetched, unless the configuration
	 * was changed in the meantime.
	 */
	void runIfUnchanged(Runnable callback) {
		// Example: called at t=10, a refresh at t=12, prefetch done at t=15, so 12 is after 10 and
		// the callback is skipped. Equal timestamps are not "after", so the callback runs.
		final Instant lastTimeAtCallback = Instant.now();

		host.prefetchThen(configuration, () -> {
			if (lastChangeTime != null && lastChangeTime.isAfter(lastTimeAtCallback)) {
				Logger.warn("Configuration changed while fetching metadata; aborting.");
				return;
			}

			callback.run();
		});
	}

	/**
	 * Listeners accumulate in registration order and are never removed; each runs on every
	 * refreshAll.
	 */
	public void addRefreshListener(Runnable callback) {
		refreshListeners.add(callback);
	}

	@Override
	public boolean canClose(boolean isClosing) {
		return true;
	}

}
