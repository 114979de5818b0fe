/*
 * Switches a PlaceholderTextField between placeholder and editing states as focus enters and
 * leaves its inner Text widget.
 */
package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class PlaceholderFocusListener implements FocusListener
{
	final PlaceholderTextField owner;
	
	PlaceholderFocusListener(PlaceholderTextField owner)
	{
		super();
		
		this.owner=owner;
	}
	
	@Override
	public void focusGained(FocusEvent fe)
	{
		// initially no user text present -> replace placeholder with empty string
		if(!owner.getUserText().isPresent()) owner.applyUserText(Optional.of(""));
	}

	@Override
	public void focusLost(FocusEvent fe)
	{
		// An absent user text counts as empty. Leaving with empty text brings the placeholder
		// back.
		if(((String)owner.getUserText().orElse("")).isEmpty()) owner.reset();
	}
}
