/*
 * Labels each import unit's row with its target database, read through
 * ImportUnit::getTargetDatabase.
 */
package t3.dataman.importing;

import t3.utils.querytree.ImportUnit;

class TargetDatabaseLabelProvider extends UnitLabelProvider {

	TargetDatabaseLabelProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		super(unitsPanel, controller, ImportUnit::getTargetDatabase);
	}

}
