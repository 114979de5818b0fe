/*
 * Rebuilds the units table's context menu each time it is shown, from the current selection and
 * from whether a SQL source is attached. Actions either call the controller or change the selected
 * ImportUnit objects directly and then refresh the viewer. The target database and target
 * collection items hand off to separate action classes, which receive this listener and reach the
 * panel through it.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.export.InsertionMode;
import t3.utils.querytree.ImportUnit;
import t3.utils.ui.UiUtils;

class UnitsMenuListener extends MenuAdapter {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;
	final Menu menu;

	UnitsMenuListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller, Menu menu) {
		super();
		this.unitsPanel = unitsPanel;
		panel = controller;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if (UiUtils.shouldSkip(menu))
			return;

		// Old items are removed before building; otherwise they would pile up on each show.
		MenuHelper.clear(menu);
		List<ImportUnit> selected = unitsPanel.controller.selectedUnits();

		PopupMenuBuilder pmb = new PopupMenuBuilder();
		boolean sqlConnection = unitsPanel.controller.sqlSource != null;
		// The add item is always listed, and the boolean passed with it is whether a SQL source is
		// attached.
		pmb.addItem("&Add import units", sqlConnection, () -> panel.importSelectedTables());
		pmb.addSeparator();

		// actions on selected units
		if (!selected.isEmpty()) {
			// Labels depend on the selection size: one unit gives Edit mappings and Remove import
			// unit, two or more give Edit selected and Remove selected.
			String editLabel = selected.size() == 1 ? "&Edit mappings" : "Edit selected";
			pmb.addItem(editLabel, () -> panel.openUnitTabs());

			pmb.addItem("Bulk edit selected", () -> panel.bulkEditUnits());

			String deleteLabel = selected.size() == 1 ? "&Remove import unit" : "Remove selected";
			pmb.addItem(deleteLabel, SWT.DEL, () -> panel.removeUnits());
		}
		pmb.addSeparator();

		if (!selected.isEmpty()) {
			// The submenu holds target database, target collection and an insertion-mode cascade
			// with one item per InsertionMode constant, each labelled with its long description.
			pmb.addSubmenu(menu -> {
				MenuItem item = new MenuItem(menu, SWT.NONE);
				item.setText("Set Target Database...");
				item.addSelectionListener(new TargetDatabaseAction(this));
				MenuItem collectionItem = new MenuItem(menu, SWT.NONE);
				collectionItem.setText("Set Target Collection...");
				collectionItem.addSelectionListener(new TargetCollectionAction(this));
				MenuItem insertionModeItem = new MenuItem(menu, SWT.CASCADE);
				insertionModeItem.setText("Set Insertion Mode...");
				Menu insModeSubMenu = new Menu(menu);
				for (InsertionMode mode : InsertionMode.values()) {
					MenuItem modeItem = new MenuItem(insModeSubMenu, SWT.NONE);
					modeItem.setText(mode.toLongDescription());
					modeItem.addListener(SWT.Selection, ev -> {
						// The selection is read again when the item is clicked, not taken from the
						// list captured when the menu opened.
						for (ImportUnit iu : unitsPanel.controller.selectedUnits()) {
							iu.setInsertionMode(mode);
						}
						unitsPanel.controller.unitViewer.refresh();
						unitsPanel.controller.updateTitle();
					});
				}
				insertionModeItem.setMenu(insModeSubMenu);
			});
		}
		// A mixed selection shows both Include and Exclude; both act on the selection captured
		// when the menu was shown.
		if (selected.stream().anyMatch(ImportUnit::isExcluded)) {
			pmb.addItem("&Include in job", () -> {
				selected.forEach(unit -> unit.setIncluded(true));
				unitsPanel.controller.unitViewer.refresh();
				unitsPanel.controller.updateTitle();
			});
		}
		if (selected.stream().anyMatch(ImportUnit::isIncluded)) {
			pmb.addItem("E&xclude from job", () -> {
				selected.forEach(unit -> unit.setIncluded(false));
				unitsPanel.controller.unitViewer.refresh();
				unitsPanel.controller.updateTitle();
			});
		}
		pmb.addSeparator();

		if (!selected.isEmpty()) {
			// One selected unit gives Run this unit, more than one gives Run selected units, and
			// none leaves the item out.
			String run = selected.size() == 1 ? "Run this unit" : "Run selected units";
			pmb.addItem(run, () -> panel.runSelected());
		}

		MenuHelper.fill(menu, pmb);
	}

}
