/*
 * Builds the relation panel: two radio buttons choose between foreign-key mode and manual mode, a
 * foreign-key combo, parent dataset and child table combos, and a three-column table of join
 * conditions with add and delete buttons. Each user action, whether through the listener classes
 * or the inline lambdas, first changes the shared RelationState, then calls updateFromState to
 * bring the widgets in line with it, then passes the state to changeListener. updateFromState
 * derives radio selection, combo selection, panel visibility and button enablement from the state,
 * and the condition table's input is the state's own conditions list.
 */
package t3.dataman.importing;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.utils.Utils;
import t3.utils.querytree.JoinCondition;
import t3.utils.querytree.TableRef;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.ResourceImages;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.ui.UiUtils;

class RelationEditor extends Composite {
    private final RelationContext context;
    /**
     * Shared with the listener and editing support classes, which read and change its fields
     * directly.
     */
    final RelationState state;
    /**
     * Starts as a no-op consumer, and setChangeListener turns null into one too, so callers invoke
     * accept without checking.
     */
    Consumer<RelationState> changeListener = Utils.emptyConsumer();
    Button manualButton;
    Button foreignKeyButton;
    private Composite foreignKeyPanel;
    /**
     * Stays null when the context has no foreign keys, because no combo is created in that case.
     */
    OptionCombo foreignKeyCombo;
    private OptionCombo parentDatasetCombo;
    private ChildTableCombo childTableCombo;
    private Button addButton;
    private Button deleteButton;
    /**
     * Package-visible so the editing supports can parent their combo cell editors on its table.
     */
    TableViewer conditionViewer;

    public RelationEditor(Composite parent, int style, RelationContext context) {
        super(parent, style);

        this.context = context;
        // The state is built before any widget because the parent and child combos below take
        // their initial selections from it.
        state = new RelationState(context);

        setLayout(LayoutBuilder.defaults().create());

        // Add radios
        var relationTypeGroup = new Composite(this, SWT.NONE);
        relationTypeGroup.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        relationTypeGroup.setLayout(LayoutBuilder.defaults().numColumns(2).equalWidth(true).create());

        manualButton = new Button(relationTypeGroup, SWT.RADIO);
        manualButton.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        manualButton.setText("Specify relationship manually");

        manualButton.addSelectionListener(new ManualToggleListener(this));

        foreignKeyButton = new Button(relationTypeGroup, SWT.RADIO);
        foreignKeyButton.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        foreignKeyButton.setText("Get relationship from foreign key");

        foreignKeyButton.addSelectionListener(new ForeignKeyToggleListener(this, context));

        foreignKeyPanel = new Composite(this, SWT.NONE);
        foreignKeyPanel.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        foreignKeyPanel.setLayout(LayoutBuilder.defaults().numColumns(2).create());

        // With no keys, the panel shows only a label spanning both grid columns, so
        // foreignKeyCombo stays null for the editor's lifetime.
        if(context.foreignKeys.isEmpty()) {
            // There are no foreign keys available! Show a label instead of combo
            var noKeysLabel = new Label(foreignKeyPanel, SWT.NONE);
            noKeysLabel.setLayoutData(GridDataFactory2.defaults().span(2, 1).align(SWT.BEGINNING, SWT.CENTER).create());
            noKeysLabel.setText("No foreign keys have been found");
        } else {
            var keySelectLabel = new Label(foreignKeyPanel, SWT.NONE);
            keySelectLabel.setLayoutData(GridDataFactory2.defaults().align(SWT.BEGINNING, SWT.CENTER).create());
            keySelectLabel.setText("Foreign key:");

            foreignKeyCombo = new OptionCombo(foreignKeyPanel, context.foreignKeys, (Function<ForeignKeyRef, String>) ForeignKeyRef::getLabel);
            foreignKeyCombo.setLayoutData(GridDataFactory2.defaults().align(SWT.BEGINNING, SWT.CENTER).create());

            // Picking a key replaces the parent dataset, child table and conditions through the
            // state, then the widgets are synced and the listener told.
            foreignKeyCombo.setSelectionListener((Consumer<ForeignKeyRef>) foreignKey -> {
                state.selectForeignKey(context, foreignKey);
                updateFromState(state);
                changeListener.accept(state);
            });
        }

        var manualPanel = new Composite(this, SWT.NONE);
        manualPanel.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        manualPanel.setLayout(LayoutBuilder.defaults().numColumns(2).create());

        // Manual settings layout
        var selectionComposite = new Composite(manualPanel, SWT.NONE);
        selectionComposite.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        selectionComposite.setLayout(LayoutBuilder.defaults().numColumns(2).create());

        var dropdownTableComposite = new Composite(manualPanel, SWT.NONE);
        dropdownTableComposite.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        dropdownTableComposite.setLayout(LayoutBuilder.defaults().numColumns(2).create());

        var parentDatasetLabel = new Label(selectionComposite, SWT.NONE);
        parentDatasetLabel.setLayoutData(GridDataFactory2.defaults().align(SWT.BEGINNING, SWT.CENTER).create());
        parentDatasetLabel.setText("Parent dataset:");

        parentDatasetCombo = new OptionCombo(selectionComposite, context.parentDatasets, state.parentDataset, (Function<TableRef, String>) TableRef::getName);
        parentDatasetCombo.setLayoutData(GridDataFactory2.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        // A new parent dataset resets the conditions to a single pair of first columns, or to none
        // when either schema has no columns, since the old pairs name the previous dataset's
        // columns.
        parentDatasetCombo.setSelectionListener((Consumer<TableRef>) dataset -> {
            state.parentDataset = dataset;
            state.resetConditions(context);
            updateFromState(state);
            changeListener.accept(state);
        });

        var childTableLabel = new Label(dropdownTableComposite, SWT.NONE);
        childTableLabel.setLayoutData(GridDataFactory2.defaults().align(SWT.BEGINNING, SWT.CENTER).create());
        childTableLabel.setText("Child table:");

        childTableCombo = new ChildTableCombo(dropdownTableComposite, context.childTables, state.childTable, context.childTableSupplier);
        childTableCombo.setLayoutData(GridDataFactory2.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        // Same reset as for the parent: the conditions are rebuilt against the newly chosen child
        // table.
        childTableCombo.setSelectionListener(table -> {
            state.childTable = table;
            state.resetConditions(context);
            updateFromState(state);
            changeListener.accept(state);
        });

        var panelComposite = new Composite(this, SWT.NONE);
        panelComposite.setLayoutData(GridDataFactory2.defaults().grab(true, false).create());
        panelComposite.setLayout(LayoutBuilder.defaults().numColumns(3).create());

        var promptLabel = new Label(panelComposite, SWT.NONE);
        promptLabel.setLayoutData(GridDataFactory2.defaults().create());
        promptLabel.setText("On");

        var tableComposite = new Composite(panelComposite, SWT.NONE);
        tableComposite.setLayoutData(GridDataFactory2.defaults().grab(true, true).hint(SWT.DEFAULT, 100).create());

        conditionViewer = new TableViewer(tableComposite, SWT.BORDER
                | SWT.FULL_SELECTION | SWT.V_SCROLL);
        conditionViewer.getTable().setHeaderVisible(false);
        conditionViewer.getTable().setLinesVisible(false);

        // Left column shows and edits the parent column; its editing support refuses edits while
        // useForeignKey is set.
        var leftNameCol = new TableViewerColumn(conditionViewer, SWT.NONE);
        leftNameCol.setLabelProvider(new LeftNameLabelProvider(this));
        leftNameCol.setEditingSupport(new LeftColumnEditingSupport(this, conditionViewer, context));

        var opCol = new TableViewerColumn(conditionViewer, SWT.NONE);
        opCol.setLabelProvider(new OperatorLabelProvider(this));

        // Right column shows and edits the child column, with the same foreign-key lock as the
        // left one.
        var rightNameCol = new TableViewerColumn(conditionViewer, SWT.NONE);
        rightNameCol.setLabelProvider(new RightNameLabelProvider(this));
        rightNameCol.setEditingSupport(new RightColumnEditingSupport(this, conditionViewer, context));

        var tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(leftNameCol.getColumn(), new ColumnWeightData(1));
        // Weight 0 keeps the operator column at its packed width, while the two name columns split
        // the remaining width equally.
        tableColumnLayout.setColumnData(opCol.getColumn(), new ColumnWeightData(0));
        tableColumnLayout.setColumnData(rightNameCol.getColumn(), new ColumnWeightData(1));
        tableComposite.setLayout(tableColumnLayout);

        // Rows come from toArray on the list given as input, in list order, so the row index of a
        // selection equals its index in state.conditions.
        conditionViewer.setContentProvider((IStructuredContentProvider) inputElement -> ((List) inputElement).toArray());

        // Conditions context menu
        Table conditionTable = conditionViewer.getTable();
        var menu = new Menu(conditionTable);
        conditionTable.setMenu(menu);

        // The menu is rebuilt on every showing rather than filled once here.
        menu.addMenuListener(new ContextMenuListener(this, menu));

        // Extra horizontal padding for the cells
        {
            int padding = 8;

            // Adds 8 pixels to the measured width of every cell; the listener is registered only
            // for MeasureItem, so the switch always takes that one case.
            conditionViewer.getTable().addListener(SWT.MeasureItem, event -> {
                switch (event.type) {
                    case SWT.MeasureItem -> event.width += padding;
                }
            });
        }

        var addRemoveComposite = new Composite(panelComposite, SWT.NONE);
        addRemoveComposite.setLayoutData(GridDataFactory2.defaults().create());
        addRemoveComposite.setLayout(LayoutBuilder.defaults().create());

        addButton = new Button(addRemoveComposite, SWT.PUSH);
        addButton.setLayoutData(GridDataFactory2.defaults().align(SWT.CENTER, SWT.BEGINNING).create());
        addButton.setImage(ResourceImages.getImage("/t3/utils/fc/16x16/add_gt.png"));

        addButton.addSelectionListener(new AddConditionListener(this, context));

        deleteButton = new Button(addRemoveComposite, SWT.PUSH);
        deleteButton.setLayoutData(GridDataFactory2.defaults().align(SWT.CENTER, SWT.BEGINNING).create());
        deleteButton.setImage(ResourceImages.getImage("/t3/utils/fc/16x16/delete_gt.png"));

        deleteButton.addSelectionListener(new DeleteConditionListener(this));

        // Packing before the input is set sizes the table and columns for empty content;
        // updateFromState repacks once rows exist.
        conditionViewer.getTable().pack();
        packColumns();

        // Init
        conditionViewer.setInput(state.conditions);
        // Syncs radios, combos, visibility and enablement with the state built by the constructor
        // of RelationState.
        updateFromState(state);
    }

    final void removeSelectedCondition() {
        // Returns -1 when no row is selected.
        var selIndex = conditionViewer.getTable().getSelectionIndex();

        if(selIndex < 0) {
            // Nothing to remove
            return;
        }

        // At least one condition is always kept: with two rows, deleting one leaves one, and later
        // presses are ignored.
        if(state.conditions.size() == 1) {
            // Do not allow to remove the last
            return;
        }

        // Removing by index is correct because row order follows list order; the refresh in
        // updateFromState then drops the row from the table.
        state.conditions.remove(selIndex);
        updateFromState(state);
        changeListener.accept(state);
    }

    /**
     * Rebuilds the items of the conditions table context menu.
     */
    final void populateMenu(Menu menu) {
        // Remove all menu items
        for(var mi : menu.getItems()) {
            // Old items are disposed first, so repeated showings do not pile up duplicate entries.
            mi.dispose();
        }

        // Add only what's supposed to be there
        var removeItem = new MenuItem(menu, SWT.NONE);
        removeItem.setText("Remove this condition");
        // The item shares removeSelectedCondition with the delete button, so the same rules about
        // selection and the last row apply.
        removeItem.addSelectionListener(new RemoveConditionListener(this));
    }

    RelationState getState() {
        return state;
    }

    void setChangeListener(Consumer<RelationState> consumer) {
        // Null falls back to a no-op consumer, keeping changeListener non-null.
        this.changeListener = ObjectUtils.defaultIfNull(consumer, Utils.emptyConsumer());
    }

    void updateFromState(RelationState state) {
        // Example: the state is in foreign-key mode with key K, but no combo exists or its options
        // lack K; the state then falls back to manual mode and drops K, keeping its current
        // parent, child and conditions.
        if(state.useForeignKey && state.foreignKey != null && (foreignKeyCombo == null || !foreignKeyCombo.getOptions().contains(state.foreignKey))) {
            // The previously selected foreign key is no longer available,
            // so a foreign key should no longer be used
            state.useForeignKey = false;
            state.foreignKey = null;
        }

        // Buttons:
        manualButton.setSelection(!state.useForeignKey);
        foreignKeyButton.setSelection(state.useForeignKey);

        // Combos:
        if(state.useForeignKey && state.foreignKey != null) {
            foreignKeyCombo.select(state.foreignKey);
        }
        parentDatasetCombo.select(state.parentDataset);
        childTableCombo.select(state.childTable);

        // Skips the refresh when the viewer is absent or its table already disposed.
        if(conditionViewer != null && !UiUtils.isDisposed(conditionViewer.getTable())) {
            conditionViewer.refresh();
            // Columns are repacked so their widths follow the new column names.
            packColumns();
        }

        // Foreign-key mode shows the key panel and disables the manual controls; manual mode hides
        // the panel and enables them. The table stays visible in both modes, and its cells are
        // locked by the editing supports.
        foreignKeyPanel.setVisible(state.useForeignKey);
        parentDatasetCombo.setEnabled(!state.useForeignKey);
        childTableCombo.setEnabled(!state.useForeignKey);

        addButton.setEnabled(!state.useForeignKey);
        deleteButton.setEnabled(!state.useForeignKey);
    }

    private void packColumns() {
        // Each column shrinks or grows to fit its widest cell, including the 8 pixels added on
        // MeasureItem.
        for(var col : conditionViewer.getTable().getColumns()) {
            col.pack();
        }
    }

    /**
     * Gives two candidates per key, one for each direction. Example: a key from
     * orders(customer_id) to customers(id) yields parent orders, child customers with customer_id
     * = id, and parent customers, child orders with id = customer_id. RelationState picks the one
     * whose tables are loaded.
     */
    static List<RelationCandidate> buildCandidates(ForeignKeyRef fk) {
        return Lists.newArrayList(
                new RelationCandidate(fk.getFromTable(), fk.getToTable(), zipColumns(fk.getFromColumns(), fk.getToColumns())),
                new RelationCandidate(fk.getToTable(), fk.getFromTable(), zipColumns(fk.getToColumns(), fk.getFromColumns())));
    }

    /**
     * Guava's Streams.zip stops at the shorter list: [a, b] and [x, y] give conditions a = x and b
     * = y.
     */
    private static List<JoinCondition> zipColumns(List<String> left, List<String> right) {
        // Pairs the columns of both sides by position into join conditions
        return Streams.zip(
                        left.stream(),
                        right.stream(),
                        JoinCondition::new)
                .collect(Collectors.toList());
    }


}
