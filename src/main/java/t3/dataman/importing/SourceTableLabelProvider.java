package t3.dataman.importing;

/**
 * The unit's root table, qualified by its catalog and schema.
 */
class SourceTableLabelProvider extends UnitLabelProvider {

	SourceTableLabelProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		super(unitsPanel, controller, unit -> unit.getQueryTree().hasRoot()
				? unit.getQueryTree().getMainTable().getQualifiedName() : "(no source table set)");
	}

}
