package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Remove" button: removes the selected units, as the Delete key does.
 */
class RemoveSelectionListener extends SelectionAdapter {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	RemoveSelectionListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeUnits();
	}

}
