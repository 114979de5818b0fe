/*
 * Connects the source schema viewer to the controller: selecting a source attaches the database
 * currently selected in the global SelectionContext, clearing disconnects it, and both then update
 * the title.
 */
package t3.dataman.importing;

import t3.dataman.selection.SelectionContext;
import t3.sqlnosql.Database;
import t3.utils.export.source.SourceListener;

class SourceConnectionListener implements SourceListener {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	SourceConnectionListener(ImportUnitsPanel unitsPanel, SqlMigrationTab controller) {
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	public void onSelectSource() {
		Database con = SelectionContext.current().connections.selectedDatabase();
		// When no database is selected, the event is ignored and the title is not updated.
		if (con != null) {
			unitsPanel.controller.attachSource(con);
			unitsPanel.controller.updateTitle();
		}
	}

	@Override
	public void onClearSource() {
		unitsPanel.controller.disconnect();
		unitsPanel.controller.updateTitle();
	}

}
