/*
 * Handles clicks on anchors in a notice: hrefs with the custom action scheme run an in-app action,
 * and any other href is opened by the operating system before the notice closes.
 */
package t3.dataman.notice;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseLocation;
import t3.dataman.selection.dialogs.NonCommercialConfirmDialog;
import t3.utils.LicenseSupport;

class LinkListener extends SelectionAdapter {
	final NotificationBar bar;
	
	LinkListener (NotificationBar bar) {
		this.bar = bar;
	}
	
	@Override public void widgetSelected (SelectionEvent e) {
		try {
			// e.text is the anchor's href; a text that URI rejects, or one without a scheme,
			// throws and ends in the log entry below with the bar unchanged.
			URI uri = URI.create(e.text);
			if (uri.getScheme().equals ("studio3t-action")) {
				switch (uri.getHost())
				{
					case "confirmNonCommercial":
						NonCommercialConfirmDialog confirm = new NonCommercialConfirmDialog(LicenseLocation.NOTIFICATION_BAR);
						// Only a confirmed dialog records non-commercial use and closes the
						// notice; cancelling leaves it shown.
						if (confirm.open()) {
							LicenseSupport.confirmNonCommercialUse();
							bar.dismiss (true);		// Will refresh.
						}
						break;
					default:
						// Unknown action: just close the notification.
						bar.dismiss (true);
				}
			}
			else {
				// Other links are opened by the system and close the notification.
				Program.launch (e.text);
				bar.dismiss (true);
			}
		}
		catch (Exception x) {
			Logger.error(x, "Unable to execute link message.");
		}
	}
}
