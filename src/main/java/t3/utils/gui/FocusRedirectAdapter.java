/*
 * Forwards focus that the PlaceholderTextField composite gains to its inner Text widget, so typing
 * goes to the editable control.
 */
package t3.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRedirectAdapter extends FocusAdapter
{
	final PlaceholderTextField owner;
	
	FocusRedirectAdapter(PlaceholderTextField owner)
	{
		super();
		
		this.owner=owner;
	}
	
	@Override
	public void focusGained(FocusEvent fe)
	{
		owner.textWidget.setFocus();
	}
}
