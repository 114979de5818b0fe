/*
 * Context-menu action that asks for one collection name and applies it to every selected unit.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.MongoNames;
import t3.utils.querytree.ImportUnit;

class TargetCollectionAction extends SelectionAdapter {

	final UnitsMenuListener parent;

	TargetCollectionAction(UnitsMenuListener parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The validator returns null for a valid name, which enables OK, or the joined error
		// messages, which the dialog displays; so only a valid name can be confirmed.
		InputDialog d = new InputDialog(parent.unitsPanel.getShell(), "Target Collection", "Target Collection:", null, s -> {
			List<String> invalid = MongoNames.validateCollectionName(s);
			return invalid.isEmpty() ? null : String.join("\n", invalid);
		});
		if (d.open() == Window.OK) {
			// The selection is read again after the dialog closes; Cancel leaves every unit
			// unchanged.
			for (ImportUnit iu : parent.unitsPanel.controller.selectedUnits()) {
				iu.setTargetCollection(d.getValue());
			}
			parent.unitsPanel.controller.unitViewer.refresh();
		}
	}

}
