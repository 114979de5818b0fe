/*
 * Editing support for the source-table column: activating a cell edits no text and instead opens
 * the unit tabs through the panel's controller.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.ui.ActionEditingSupport;

class AliasEditingSupport extends ActionEditingSupport {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	AliasEditingSupport(ImportUnitsPanel unitsPanel, ColumnViewer viewer, SqlMigrationTab controller) {
		super(viewer);
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	protected void applyEdit(Object cell) {
		unitsPanel.controller.openUnitTabs();
	}

}
