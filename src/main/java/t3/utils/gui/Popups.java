package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

public class Popups
{
	/**
	 * A small window with the text, placed below the anchor control, which closes when it loses
	 * focus. The text wraps at the given width; the window is at least the given height. The
	 * caller makes it visible.
	 */
	public static Shell createInfoPopup(Shell parent, String text, int width, int height, Control anchor)
	{
		Shell popup=new Shell(parent, SWT.ON_TOP|SWT.TOOL);
		popup.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).create());
		
		Label label=new Label(popup, SWT.WRAP);
		label.setText(text);
		label.setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).hint(width, SWT.DEFAULT).create());
		
		Point size=popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		popup.setSize(size.x, Math.max(size.y, height));
		popup.setLocation(anchor.toDisplay(0, anchor.getSize().y));
		
		popup.addListener(SWT.Deactivate, e -> popup.dispose());
		return popup;
	}
}
