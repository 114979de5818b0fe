/*
 * Shows each import unit's checkbox as ticked when the unit is included, and never as grayed.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.querytree.ImportUnit;

/**
 * A unit's checkbox shows whether it is included in the job.
 */
class CheckStateProvider implements ICheckStateProvider {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	CheckStateProvider(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public boolean isChecked(Object element) {
		return ((ImportUnit) element).isIncluded();
	}

	/**
	 * A unit is either in the job or out of it, so there is no mixed state to show.
	 */
	@Override
	public boolean isGrayed(Object element) {
		return false;
	}

}
