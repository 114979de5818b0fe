package t3.dataman.selection.dialogs;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseLocation;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Asks the user to confirm that the current project is for non-commercial use. The caller issues
 * the non-commercial license when it is confirmed.
 */
public class NonCommercialConfirmDialog {
	private final LicenseLocation location;
	
	public NonCommercialConfirmDialog (LicenseLocation location) {
		this.location = location;
	}
	
	/**
	 * Blocks until the user answers. Must be called on the UI thread.
	 * 
	 * @return whether the user confirmed non-commercial use
	 */
	public boolean open() {
		boolean confirmed = Dialogs.openConfirm(Display.getCurrent().getActiveShell(), "Non-commercial use",
				"Please confirm that your current project is for non-commercial use only.\n\n"
				+ "A non-commercial license will then be issued for this computer.",
				"I confirm non-commercial use");
		Logger.info("Non-commercial use {0} from {1}", confirmed ? "confirmed" : "not confirmed", location);
		return confirmed;
	}
}
