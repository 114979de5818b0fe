package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Add import units" button: picks tables of the source and adds a unit for each.
 */
class AddUnitsSelectionListener extends SelectionAdapter {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	AddUnitsSelectionListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.importSelectedTables();
	}

}
