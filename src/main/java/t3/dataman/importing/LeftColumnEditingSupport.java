package t3.dataman.importing;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import t3.sqlnosql.schema.Column;
import t3.utils.querytree.JoinCondition;

/**
 * Edits a condition's parent column through a read-only drop-down of the parent dataset's column
 * names.
 */
class LeftColumnEditingSupport extends EditingSupport {
    private List columnNames;
    private CellEditor cellEditor;
    final RelationContext context;
    final RelationEditor editor;

    LeftColumnEditingSupport(RelationEditor editor, ColumnViewer viewer, RelationContext context) {
        super(viewer);
        this.editor = editor;
        this.context = context;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // Column names are cached for the sake of getting the right value in the combo.
        // They are looked up again every time an editor is created, so a changed dataset is picked up.
        var schema = context.schemaLookup.apply(editor.state.parentDataset.toIdentifier());
        columnNames = schema.getColumns().stream().map(Column::getName).collect(Collectors.toList());

        // The viewer only deactivates an editor, so the previous one is disposed here.
        if (cellEditor != null) {
            cellEditor.dispose();
        }
        var combo = new ComboBoxCellEditor(editor.conditionViewer.getTable(),
                (String[]) columnNames.toArray(new String[0]),
                SWT.READ_ONLY);

        combo.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION | ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);

        var actualCombo = (CCombo) combo.getControl();
        // Applies each pick as soon as it is made, not only when the cell editor is committed.
        actualCombo.addSelectionListener(new LeftComboSelectionListener(this, element, actualCombo));

        cellEditor = combo;
        return combo;
    }

    @Override
    protected boolean canEdit(Object element) {
        return !editor.state.useForeignKey;
    }

    @Override
    protected Object getValue(Object element) {
        var col = (JoinCondition) element;
        // columnNames is filled by getCellEditor, which runs before this. A name missing from the
        // current schema selects the first entry rather than -1.
        return Math.max(columnNames.indexOf(col.getParentTableColumn()), 0);
    }

    @Override
    protected void setValue(Object element, Object value) {
        // value is an index into the columnNames list built for this editor.
        var colName = (String) columnNames.get((Integer) value);
        var col = ((JoinCondition)element);
        col.setParentTableColumn(colName);

        // Because this component affects other columns' values, the TableViewer needs updating
        editor.updateFromState(editor.state);
    }


}
