/*
 * ControlTextAccessor for SWT Text widgets. Each method casts the given Control to Text, so any
 * other control type throws ClassCastException.
 */
package t3.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextControlAdapter implements ControlTextAccessor
{
	@Override
	public String getControlContents(Control control)
	{
		return ((Text)control).getText();
	}
	
	@Override
	public Point getSelection(Control control)
	{
		// The returned Point holds the selection start in x and its end in y.
		return ((Text)control).getSelection();
	}
	
	@Override
	public void setText(Control control, String newText)
	{
		((Text)control).setText(newText);
	}
	
	@Override
	public void setSelection(Control control, int from, int to)
	{
		((Text)control).setSelection(new Point(from, to));
	}
}
