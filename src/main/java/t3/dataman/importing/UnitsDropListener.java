/*
 * Drop target that reorders units within the table. drop records the unit under the cursor and the
 * position relative to it, then hands over to the base class, whose call to performDrop moves the
 * panel's dragged units after or before that unit in the configuration and refreshes the viewer.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.querytree.ImportUnit;

class UnitsDropListener extends ViewerDropAdapter {

	/**
	 * Target and location are captured in drop because performDrop only receives the transfer
	 * data.
	 */
	private ImportUnit target;
	/**
	 * -1 equals none of the LOCATION_ constants, and the value is replaced only when a drop has a
	 * target.
	 */
	private int dropLocation = -1;
	final ImportUnitsPanel unitsPanel;

	UnitsDropListener(ImportUnitsPanel unitsPanel, Viewer viewer) {
		super(viewer);
		this.unitsPanel = unitsPanel;
	}

	@Override
	public void drop(DropTargetEvent event) {
		target = (ImportUnit) determineTarget(event);
		if (target != null) {
			dropLocation = determineLocation(event);
		}
		super.drop(event);
	}

	public boolean performDrop(Object data) {

		// no target, drop is rejected
		if (target == null)
			return false;

		// no valid location
		if (dropLocation == LOCATION_NONE)
			return false;

		// on or after the target
		else if (dropLocation == LOCATION_ON || dropLocation == LOCATION_AFTER) {
			unitsPanel.controller.importConfig.moveUnitsAfter(unitsPanel.draggedUnits, target);
		}

		// before the target
		else if (dropLocation == LOCATION_BEFORE) {
			unitsPanel.controller.importConfig.moveUnitsBefore(unitsPanel.draggedUnits, target);
		}

		// The refresh reads the reordered list again through the content provider.
		unitsPanel.controller.unitViewer.refresh();
		return true;

	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {

		// move operation only
		if (operation != DND.DROP_MOVE)
			return false;

		// drop into empty space disabled
		if (target == null)
			return false;

		// A null draggedUnits means the drag did not start from this panel's table, so drops of
		// outside text are refused.
		if (unitsPanel.draggedUnits == null)
			return false;

		// prevent drop on one of the dragged units
		ImportUnit iu = (ImportUnit) target;
		if (unitsPanel.draggedUnits.contains(iu))
			return false;

		return true;
	}
}
