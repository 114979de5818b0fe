/*
 * Runs one schema-tree menu action when a menu item is selected. The listener's keys are tried in
 * order against the tree's action map.
 */
package t3.dataman.importing;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuDispatchListener extends SelectionAdapter {
    final List keys;
    final DatasetSchemaEditor controller;

    MenuDispatchListener(DatasetSchemaEditor controller, List keys) {
        this.controller = controller;
        this.keys = keys;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The map is fetched on each selection, so it reflects the tree's current actions. If no
        // key matches, nothing runs.
        Map actions = controller.schemaTree.getMenuActions();

        // Runs the action of the first key that has one
        for (MenuAction key : (List<MenuAction>) keys) {
            if (actions.containsKey(key)) {
                ((Runnable) actions.get(key)).run();
                break;
            }
        }
    }
}
