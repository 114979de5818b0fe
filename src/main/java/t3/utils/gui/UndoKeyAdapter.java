/*
 * Key listener that calls TextUndoManager undo or redo for MOD1 shortcuts, with key codes 122 and
 * 121.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class UndoKeyAdapter extends KeyAdapter
{
	final TextUndoManager owner;
	
	UndoKeyAdapter(TextUndoManager owner)
	{
		super();
		
		this.owner=owner;
	}
	
	@Override
	public void keyPressed(KeyEvent kevent)
	{
		// Both branches need the MOD1 modifier bit. Other keys pass through unchanged.
		if((kevent.stateMask&SWT.MOD1)>0&&kevent.keyCode==122) {
			
			// Cancels the widget's default handling of the shortcut.
			kevent.doit=false;
			
			owner.performUndo();
		}
		else if((kevent.stateMask&SWT.MOD1)>0&&kevent.keyCode==121) {
			
			kevent.doit=false;
			
			owner.performRedo();
		}
	}
}
