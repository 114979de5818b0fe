package t3.dataman.importing;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.ui.UiUtils;

/**
 * Rebuilds the dataset tree's menu from the selection each time it opens.
 */
class TreeMenuListener extends MenuAdapter {

	final RelationTreePanel owner;
	final Menu menu;

	TreeMenuListener(RelationTreePanel owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if (UiUtils.shouldSkip(menu)) {
			return;
		}
		owner.buildContextMenu(menu);
	}

}
