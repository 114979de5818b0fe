package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Label;

/**
 * A left-button release over the entry's label hands the entry's click action to the list's
 * consumer. A release after the pointer left the label does nothing.
 */
class FieldClickListener extends MouseAdapter
{
	final FieldEntryComposite owner;
	final Label textField;
	final FieldEntry entry;
	final Consumer clickConsumer;
	
	FieldClickListener(FieldEntryComposite owner, Label textField, FieldEntry entry, Consumer clickConsumer)
	{
		this.owner=owner;
		this.textField=textField;
		this.entry=entry;
		this.clickConsumer=clickConsumer;
	}
	
	@Override
	public void mouseUp(MouseEvent mevent)
	{
		Point size=textField.getSize();
		if(mevent.button==1 && owner.mouseX>=0 && owner.mouseY>=0 && owner.mouseX<size.x && owner.mouseY<size.y) {
			clickConsumer.accept(entry.getClickHandler());
		}
	}
}
