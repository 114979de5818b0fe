/*
 * Creates SWT tooltips on a control's shell and places them just below the control, offset by
 * OFFSET_X and OFFSET_Y.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

public class ToolTipHelper
{
	static final int OFFSET_X=5;
	static final int OFFSET_Y=5;
	
	static final int SHOW_DELAY_MS=300;
	static final int HIDE_DELAY_MS=1000;
	
	public static ToolTip createToolTip(Control control, String ttTitle, String ttBody)
	{
		ToolTip tip=new ToolTip(control.getShell(), SWT.NONE);
		
		tip.setText(ttTitle);
		tip.setMessage(ttBody);
		// With auto-hide off, the tip stays visible until the caller hides it.
		tip.setAutoHide(false);
		
		// initial position
		positionToolTip(tip, control);
		
		return tip;
	}
	
	public static void positionToolTip(ToolTip tip, Control control)
	{
		// getLocation is relative to the parent, so the parent converts it to display coordinates.
		Point screenPos=control.getLocation();
		
		// the location is relative to the parent, so translate it via the parent
		if(null!=control.getParent()) {
			screenPos=control.getParent().toDisplay(screenPos);
		}
		else screenPos=control.toDisplay(screenPos);
		
		// For example, a control at display (10, 20) with height 25 gives a tip at (15, 50).
		Point tipLocation=new Point(screenPos.x+OFFSET_X,
			screenPos.y+control.getSize().y+OFFSET_Y);
		tip.setLocation(tipLocation);
	}
}
