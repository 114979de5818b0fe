/*
 * Labels each import unit's row with its target collection, read through
 * ImportUnit::getTargetCollection.
 */
package t3.dataman.importing;

import t3.utils.querytree.ImportUnit;

class TargetCollectionLabelProvider extends UnitLabelProvider {

	TargetCollectionLabelProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		super(unitsPanel, controller, ImportUnit::getTargetCollection);
	}

}
