/*
 * Sets manual mode when the manual radio becomes selected and foreign-key mode when it is cleared,
 * then syncs the editor's widgets and notifies its change listener.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManualToggleListener extends SelectionAdapter {
    final RelationEditor editor;

    ManualToggleListener(RelationEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.state.useForeignKey = !editor.manualButton.getSelection();
        editor.updateFromState(editor.state);
        editor.changeListener.accept(editor.state);
    }
}
