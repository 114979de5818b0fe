/*
 * Cell editor for a unit's insertion mode: it offers every InsertionMode constant, reads the
 * current mode from the ImportUnit and writes the chosen one back, then refreshes the table and
 * updates the title.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.export.InsertionMode;
import t3.utils.querytree.ImportUnit;
import t3.utils.ui.EnumEditingSupport;

class InsertionModeEditingSupport extends EnumEditingSupport {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	InsertionModeEditingSupport(ImportUnitsPanel unitsPanel, TableViewer viewer, SqlMigrationTab controller) {
		super(viewer);
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	/**
	 * The choices are all InsertionMode constants, in declaration order.
	 */
	protected InsertionMode[] getInsertionModes() {
		return InsertionMode.values();
	}

	protected InsertionMode getMode(Object e) {
		return ((ImportUnit) e).getInsertionMode();
	}

	@Override
	protected void setMode(Object targetObject, InsertionMode mode) {
		((ImportUnit) targetObject).setInsertionMode(mode);
		unitsPanel.controller.unitViewer.refresh();
		unitsPanel.controller.updateTitle();
	}

	@Override
	protected Object getCellMode(Object e) {
		return getMode(e);
	}

	@Override
	protected Object[] getValues() {
		return getInsertionModes();
	}

}
