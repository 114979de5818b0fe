/*
 * Key-down listener behind TypeAheadSearch. When a search character is typed, it builds a prefix
 * from the text before the caret plus that character. The first item starting with that prefix
 * replaces the control's text, and the completed tail is selected.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TypeAheadListener implements Listener
{
	final ControlTextAccessor textAccessor;
	final Control targetControl;
	final boolean ignoreCase;
	final int itemCount;
	final String[] searchItems;
	final String[] displayItems;
	
	final TypeAheadSearch owner;
	
	TypeAheadListener(TypeAheadSearch owner, ControlTextAccessor textAccessor, Control targetControl,
		boolean ignoreCase, int itemCount, String[] searchItems, String[] displayItems)
	{
		this.owner=owner;
		this.textAccessor=textAccessor;
		this.targetControl=targetControl;
		this.ignoreCase=ignoreCase;
		this.itemCount=itemCount;
		this.searchItems=searchItems;
		this.displayItems=displayItems;
	}
	
	@Override
	public void handleEvent(Event e)
	{
		if(e.type!=SWT.KeyDown) return;
		
		if(owner.isSearchChar(e.character)) {
			String current=textAccessor.getControlContents(targetControl);
			
			// Uses the selection start as the caret, clamped to the text length, so replaced
			// selected text is left out of the prefix.
			String precedingText=current.substring(0, Math.min(
				textAccessor.getSelection(targetControl).x, current.length()));
			
			String pattern=precedingText+e.character;
			
			// The pattern is lowercased to match searchItems, which were lowercased when
			// ignoreCase was true.
			if(ignoreCase) pattern=pattern.toLowerCase();
			
			// The first matching item is applied. Example: "ap" with caret at 2, typing 'p', matches
			// "Apple" and selects 3..5.
			for(int i=0;i<itemCount;i++) {
				String item= searchItems[i];
				if(item.startsWith(pattern)) {
					textAccessor.setText(targetControl, displayItems[i]);
					// The remainder after the typed prefix is selected, so the next key overwrites
					// it. The start is clamped to the display item's length.
					textAccessor.setSelection(targetControl,
						Math.min(pattern.length(), displayItems[i].length()),
						displayItems[i].length());
					// Stops the key from being inserted, since the text already includes it.
					e.doit = false;
					break;
				}
			}
		}
	}
}
