/*
 * Abstract entry that supplies display text, a field type and a click handler, which may be null.
 * toString renders it as {TYPE: 'text'}.
 */
package t3.utils.gui;

import t3.utils.docsview.tableview.FieldClickAction;
import t3.utils.document.FieldType;

public abstract class FieldEntry
{
	public abstract String getText();
	
	public abstract FieldType getFieldType();
	
	/** 
	 * May be {@literal null}.
	 */
	public abstract FieldClickAction getClickHandler();
	
	@Override
	public String toString()
	{
		return "{"+getFieldType()+": '"+getText()+"'}";
	}
}
