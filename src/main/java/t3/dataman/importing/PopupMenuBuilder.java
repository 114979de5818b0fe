package t3.dataman.importing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Collects the entries of a context menu in order; MenuHelper.fill puts them into the menu. A
 * label's & marks its mnemonic.
 */
class PopupMenuBuilder {

	/**
	 * Each entry adds its items to the menu it is given. Null stands for a separator.
	 */
	final List<Consumer<Menu>> entries = new ArrayList<>();

	void addItem(String label, Runnable action) {
		addItem(label, true, 0, action);
	}

	void addItem(String label, boolean enabled, Runnable action) {
		addItem(label, enabled, 0, action);
	}

	/**
	 * The accelerator (e.g. SWT.DEL) is shown beside the label; the key itself is handled by the
	 * control the menu belongs to, so it is not bound here.
	 */
	void addItem(String label, int accelerator, Runnable action) {
		addItem(label, true, accelerator, action);
	}

	private void addItem(String label, boolean enabled, int accelerator, Runnable action) {
		entries.add(menu -> {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(accelerator == 0 ? label : label + "\t" + Action.convertAccelerator(accelerator));
			item.setEnabled(enabled);
			item.addListener(SWT.Selection, e -> action.run());
		});
	}

	void addSeparator() {
		entries.add(null);
	}

	/**
	 * Items the filler creates in the menu, in this place.
	 */
	void addSubmenu(Consumer<Menu> filler) {
		entries.add(filler);
	}
}
