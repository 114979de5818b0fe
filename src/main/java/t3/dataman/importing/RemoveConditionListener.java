/*
 * Backs the context menu's remove item: a press goes to the editor's removeSelectedCondition, the
 * same path the delete button takes.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveConditionListener extends SelectionAdapter {
    final RelationEditor editor;

    RemoveConditionListener(RelationEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.removeSelectedCondition();
    }
}
