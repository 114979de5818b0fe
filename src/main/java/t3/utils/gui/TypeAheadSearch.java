package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.utils.ui.UiUtils;

public class TypeAheadSearch
{
	protected Listener listener;
	
	protected Control control;
	
	/**
	 * @param control
	 *  control for type-ahead search
	 * @param items
	 *  array of searchable items
	 */
	public TypeAheadSearch(Control control, ControlTextAccessor textAccessor, String[] items)
	{
		this(control, textAccessor, items, true);
	}
	
	public TypeAheadSearch(Control control, ControlTextAccessor textAccessor,
		String[] displayItems, boolean ignoreCase)
	{
		this.control = control;
		
		// A null array fails here; with ignoreCase, a null entry fails at toLowerCase.
		int len=displayItems.length;
		
		// cached lower case items
		String[] searchItems=new String[len];
		
		for (int i=0;i<len;i++) {
			// Lowercased once up front, using the default locale, so key presses need not convert
			// every item.
			searchItems[i]=ignoreCase?displayItems[i].toLowerCase():displayItems[i];
		}
		
		// create listener
		listener=new TypeAheadListener(this, textAccessor, control, ignoreCase, len, searchItems, displayItems);
		
		control.addListener(SWT.KeyDown, listener);
	}
	
	/**
	 * Test whether given character should trigger the search process. The
	 * implementation of this method could be overwritten.
	 */
	protected boolean isSearchChar(char c)
	{
		// Only letters start a search; digits, spaces and control keys pass through.
		return Character.isLetter(c);
	}
	
	/**
	 * remove key-down listener from control
	 */
	public void unregister()
	{
		// Skipped for disposed controls, where removeListener would throw.
		if(!UiUtils.isDisposed(control)) control.removeListener(SWT.KeyDown, listener);
	}
}
