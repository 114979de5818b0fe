/*
 * Renders a row of FieldEntry items separated by ">" labels. Each populate call first disposes all
 * existing children, then rebuilds the layout and widgets from the new list. The consumer given to
 * populate is passed to every entry as its click consumer.
 */
package t3.utils.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

public final class FieldEntryList extends Composite
{
	private final ArrayList items;
	
	public FieldEntryList(Composite parent)
	{
		super(parent, SWT.NONE);
		
		items=new ArrayList();
	}
	
	public void populate(List newItems, Consumer tabFocuser)
	{
		// The stored list is fully replaced, not merged with the old one.
		items.clear();
		items.addAll(newItems);
		
		// remove items
		for(Control child:Lists.newArrayList(this.getChildren())) {
			child.dispose();
		}
		
		// The layout has two columns per entry. For example, 3 entries give 6 columns, which hold
		// 3 entries and 2 dividers on a single row.
		this.setLayout(LayoutBuilder.swtDefaults().numColumns(newItems.size()*2).equalWidth(false)
			.margins(0, 0).extendedMargins(5, 0, 0, 5).spacing(0, 0).create());
		
		for(int i=0; i<newItems.size(); i++) {
			FieldEntry fEntry=(FieldEntry)newItems.get(i);
			
			FieldEntryComposite item=new FieldEntryComposite(this, fEntry, tabFocuser);
			item.container.setLayoutData(GridDataFactory2.swtDefaults().align(SWT.LEFT, SWT.CENTER)
				.span(1, 1).grab(false, false).create());
			
			// divider item
			if(i+1 < newItems.size()) {
				Label arrowDivider=new Label(this, SWT.NONE);
				arrowDivider.setText(">");
				arrowDivider.setLayoutData(GridDataFactory2.swtDefaults()
					.align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
			}
		}
		
		// Forces a fresh layout so the rebuilt children are sized and placed.
		layout(true);
	}
}
