/*
 * While the pointer is over the label, it shows in the system link colour with a hand cursor;
 * leaving the label restores both.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Label;

/**
 * Shows a clickable entry as a link while the pointer is over it.
 */
class FieldHoverListener extends MouseTrackAdapter
{
	final FieldEntryComposite owner;
	final Label textField;
	
	FieldHoverListener(FieldEntryComposite owner, Label textField)
	{
		this.owner=owner;
		this.textField=textField;
	}
	
	@Override
	public void mouseEnter(MouseEvent mevent)
	{
		textField.setForeground(textField.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		textField.setCursor(textField.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}
	
	@Override
	public void mouseExit(MouseEvent mevent)
	{
		// Null gives back the platform's default foreground and cursor rather than a fixed colour,
		// so the normal look matches other labels.
		textField.setForeground(null);
		textField.setCursor(null);
	}
}
