package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.querytree.JoinCondition;

/**
 * Appends a condition on the first column of the parent dataset and the first column of the child
 * table.
 */
class AddConditionListener extends SelectionAdapter {

    final RelationContext context;
    final RelationEditor editor;

    AddConditionListener(RelationEditor editor, RelationContext context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Add a condition
        // Get column names from the selected parent dataset & child table
        var parentColumns = context.schemaLookup.apply(editor.state.parentDataset.toIdentifier());
        var childColumns = context.schemaLookup.apply(editor.state.childTable);

        // If either side has no columns, nothing is added and no change is reported.
        if(parentColumns.isEmpty() || childColumns.isEmpty()) {
            // This means there isn't a single column in the parent or child dataset
        } else {
            // Default the join condition to be created with the first columns in both parent and child table
            var condition = new JoinCondition(parentColumns.getColumn(0).getName(), childColumns.getColumn(0).getName());

            // Duplicates are not checked, so pressing the button again adds the same pair again.
            editor.state.conditions.add(condition);
            editor.updateFromState(editor.state);
            editor.changeListener.accept(editor.state);
        }
    }


}
