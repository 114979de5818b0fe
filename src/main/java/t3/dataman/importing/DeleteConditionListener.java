/*
 * Makes the delete button remove the selected condition through the editor, which ignores the
 * press when nothing is selected or only one row remains.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteConditionListener extends SelectionAdapter {
    final RelationEditor editor;

    DeleteConditionListener(RelationEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.removeSelectedCondition();
    }
}
