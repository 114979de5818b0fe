/*
 * Drag source for the units table: it records the selected units in the panel at drag start,
 * supplies a fixed text payload when asked for data, and clears the record when the drag ends.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class UnitsDragListener extends DragSourceAdapter {

	final ImportUnitsPanel unitsPanel;

	UnitsDragListener(ImportUnitsPanel unitsPanel) {
		this.unitsPanel = unitsPanel;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List units = unitsPanel.controller.selectedUnits();
		// An empty selection cancels the drag, so draggedUnits is only set while a drag with units
		// is running.
		if (units.isEmpty()) {
			event.doit = false;
			return;
		}
		unitsPanel.draggedUnits = units;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// only text transfer is supported; the dragged units are kept in the panel
		if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
			event.doit = false;
			return;
		}
		// The drop listener takes the units from the panel's draggedUnits and never reads this
		// text.
		event.data = "_";
	}

	public void dragFinished(DragSourceEvent event) {
		// Cleared whether or not the drop succeeded.
		unitsPanel.draggedUnits = null;
	}

}
