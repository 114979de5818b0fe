/*
 * Rebuilds the condition table's context menu each time it is about to appear, by handing the menu
 * it holds to the editor's populateMenu.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {
    final Menu menu;
    final RelationEditor editor;

    ContextMenuListener(RelationEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Populate every time
        editor.populateMenu(menu);
    }
}
