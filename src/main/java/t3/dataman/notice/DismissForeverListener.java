/*
 * Turns a click into a permanent dismissal of the bar's current notice, whose key is then stored
 * for suppression.
 */
package t3.dataman.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DismissForeverListener extends SelectionAdapter {
	
	final NotificationBar bar;
	
	DismissForeverListener (NotificationBar bar) {
		this.bar = bar;
	}
	
	@Override public void widgetSelected (SelectionEvent e) {
		bar.dismiss(false);
	}
}
