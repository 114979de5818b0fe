package t3.dataman.importing;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Empties and fills context menus that are rebuilt each time they open.
 */
class MenuHelper {

	private MenuHelper() {
	}

	static void clear(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
	}

	/**
	 * Adds the builder's entries. A separator shows only between items: none first, last or twice
	 * in a row.
	 */
	static void fill(Menu menu, PopupMenuBuilder builder) {
		boolean separate = false;
		for (Consumer<Menu> entry : builder.entries) {
			if (entry == null) {
				separate = menu.getItemCount() > 0;
				continue;
			}
			int before = menu.getItemCount();
			if (separate) {
				new MenuItem(menu, SWT.SEPARATOR);
			}
			entry.accept(menu);
			if (menu.getItemCount() == before + 1 && separate) {
				// the entry added nothing: take its separator back
				menu.getItem(before).dispose();
			}
			else {
				separate = false;
			}
		}
	}
}
