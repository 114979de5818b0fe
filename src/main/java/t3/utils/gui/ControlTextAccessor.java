package t3.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Reads and writes the text and selection of a kind of text control, for TypeAheadSearch.
 */
public interface ControlTextAccessor
{
	public String getControlContents(Control control);
	
	public Point getSelection(Control control);
	
	public void setText(Control control, String newText);
	
	public void setSelection(Control control, int from, int to);
}
