/*
 * Turns a click on the close button into a one-time dismissal: the current notice is removed but
 * not remembered.
 */
package t3.dataman.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DismissListener extends SelectionAdapter {
	
	final NotificationBar bar;
	
	DismissListener (NotificationBar bar) {
		this.bar = bar;
	}
	
	@Override public void widgetSelected (SelectionEvent e) {
		bar.dismiss(true);
	}
}
