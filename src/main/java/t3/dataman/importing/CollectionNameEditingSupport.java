/*
 * Text cell editor for a unit's target collection: it shows the current name, or empty text when
 * none is set, and commits a new name only after it passes collection-name validation.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.MongoNames;
import t3.utils.TextUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.querytree.ImportUnit;
import t3.utils.ui.TextEditingSupport;

class CollectionNameEditingSupport extends TextEditingSupport {

	final ImportUnitsPanel unitsPanel;
	final SqlMigrationTab panel;

	CollectionNameEditingSupport(ImportUnitsPanel unitsPanel, TableViewer viewer, SqlMigrationTab controller) {
		super(viewer);
		this.unitsPanel = unitsPanel;
		panel = controller;
	}

	@Override
	protected Object getValue(Object e) {
		return TextUtils.emptyIfNull(((ImportUnit) e).getTargetCollection());
	}

	@Override
	protected void setValue(Object data, Object v) {
		String value = (String) v;
		List<String> errors = MongoNames.validateCollectionName(value);
		// Any validation error rejects the edit with a dialog listing every message on its own
		// line, and leaves the unit unchanged.
		if (!errors.isEmpty()) {
			Dialogs.showError(unitsPanel.controller.getShell(), "Invalid Collection Name", String.join("\n", errors));
			return;
		}
		((ImportUnit) data).setTargetCollection(value);
		// Refresh first so the table shows the new name, then let the controller update its title.
		unitsPanel.controller.unitViewer.refresh();
		unitsPanel.controller.updateTitle();
	}

}
