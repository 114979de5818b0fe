/*
 * Mouse-move listener that copies each event's x and y into the owning FieldEntryComposite.
 */
package t3.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class MouseTracker implements MouseMoveListener
{
	final FieldEntryComposite owner;
	
	MouseTracker(FieldEntryComposite owner)
	{
		super();
		
		this.owner=owner;
	}
	
	@Override
	public void mouseMove(MouseEvent mevent)
	{
		owner.mouseX=mevent.x;
		owner.mouseY=mevent.y;
	}
}
