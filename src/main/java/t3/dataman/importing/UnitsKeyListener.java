/*
 * Key handler on the units table: Delete removes units through the controller, and every other key
 * is ignored.
 */
package t3.dataman.importing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class UnitsKeyListener extends KeyAdapter {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	UnitsKeyListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.DEL) {
			unitsPanel.controller.removeUnits();
		}
	}

}
