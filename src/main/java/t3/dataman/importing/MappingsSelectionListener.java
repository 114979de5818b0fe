package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Mappings" button: opens the mapping editor of each selected unit.
 */
class MappingsSelectionListener extends SelectionAdapter {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	MappingsSelectionListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.openUnitTabs();
	}

}
