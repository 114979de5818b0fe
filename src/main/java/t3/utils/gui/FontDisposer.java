/*
 * Disposes the given font when the listened-to widget is disposed, since an SWT font's system
 * resource is not freed by garbage collection.
 */
package t3.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Frees the entry's bold font with its container.
 */
class FontDisposer implements DisposeListener
{
	final FieldEntryComposite owner;
	final Font font;
	
	FontDisposer(FieldEntryComposite owner, Font font)
	{
		this.owner=owner;
		this.font=font;
	}
	
	@Override
	public void widgetDisposed(DisposeEvent devent)
	{
		font.dispose();
	}
}
