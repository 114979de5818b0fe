package t3.tasks.ui;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.layout.LayoutBuilder;

/**
 * The migration's toolbar: the run button, whose drop-down menu holds the extra actions (label and
 * action), and Save.
 */
public class RunMigrationBar extends Composite {

	public RunMigrationBar(Composite parent, int style, MigrationPanel panel, String label, List<Pair<String, Runnable>> extraActions) {
		super(parent, style);
		setLayout(LayoutBuilder.noMargins().create());
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);

		ToolItem runItem = new ToolItem(toolBar, extraActions.isEmpty() ? SWT.PUSH : SWT.DROP_DOWN);
		runItem.setText(label);
		Menu menu = new Menu(toolBar);
		for (Pair<String, Runnable> action : extraActions) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(action.getFirst());
			item.addListener(SWT.Selection, e -> action.getSecond().run());
		}
		// The arrow opens the menu below the button; the button itself runs the migration.
		runItem.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.ARROW) {
				Rectangle bounds = runItem.getBounds();
				menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
				menu.setVisible(true);
			} else {
				panel.run();
			}
		});

		ToolItem saveItem = new ToolItem(toolBar, SWT.PUSH);
		saveItem.setText("Save");
		saveItem.addListener(SWT.Selection, e -> panel.save());
	}
}
