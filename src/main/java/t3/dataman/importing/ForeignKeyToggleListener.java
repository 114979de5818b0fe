/*
 * Reacts to the foreign-key radio button by copying its selection into the editor's shared state,
 * applying the key picked in the combo if there is one, then syncing the widgets and passing the
 * state to the change listener.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sqlnosql.ForeignKeyRef;

class ForeignKeyToggleListener extends SelectionAdapter {
    final RelationContext context;
    final RelationEditor editor;

    ForeignKeyToggleListener(RelationEditor editor, RelationContext context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.state.useForeignKey = editor.foreignKeyButton.getSelection();

        // The combo is null when the context offers no foreign keys, and with no key selected the
        // current parent, child and conditions are left as they are.
        if(editor.state.useForeignKey && editor.foreignKeyCombo != null && editor.foreignKeyCombo.getSelected() != null) {
            editor.state.selectForeignKey(context, (ForeignKeyRef) editor.foreignKeyCombo.getSelected());
        }

        editor.updateFromState(editor.state);
        editor.changeListener.accept(editor.state);
    }
}
