package t3.dataman.importing;

/**
 * The insertion mode by its long description, as its cell editor offers it.
 */
class InsertionModeLabelProvider extends UnitLabelProvider {

	InsertionModeLabelProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		super(unitsPanel, controller, unit -> unit.getInsertionMode().toLongDescription());
	}

}
