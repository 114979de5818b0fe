/*
 * Builds one entry's widgets inside its own Composite. The first cell is an optional icon for the
 * field type, then a bold text label. Entries without a click handler get gray text and no hover
 * or click listeners. MouseTracker keeps mouseX and mouseY up to date on this object. The bold
 * font made here is handed to FontDisposer when the container is disposed.
 */
package t3.utils.gui;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TextUtils;
import t3.utils.docsview.FieldIcons;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

class FieldEntryComposite
{
	private final FieldEntry entry;
	private final Consumer clickConsumer;
	
	final Composite container;
	
	int mouseX=0;
	int mouseY=0;
	
	FieldEntryComposite(FieldEntryList parent, FieldEntry entry, Consumer clickConsumer)
	{
		this.container=new Composite(parent, SWT.NONE);
		this.entry=entry;
		this.clickConsumer=clickConsumer;
		
		// A null field type gives no icon. The layout then has one column instead of two.
		Image icon=Optional.ofNullable(entry.getFieldType())
			.map(t -> FieldIcons.getIcon(t))
			.orElse(null);
		
		// create properly adjusted layout
		container.setLayout(LayoutBuilder.swtDefaults()
			.numColumns(icon==null ? 1 : 2).equalWidth(false)
			.margins(0, 0).extendedMargins(0, 0, 0, 0)
			.spacing(1, 0).create());
		
		// add icon
		if(icon!=null) {
			Label iconContainer=new Label(container, SWT.NONE);
			iconContainer.setImage(icon);
			iconContainer.setLayoutData(GridDataFactory2.swtDefaults().align(SWT.CENTER, SWT.BOTTOM)
				.span(1, 1).grab(false, false).create());
		}
		
		// add text
		Label textField=new Label(container, SWT.NONE);
		textField.setText(TextUtils.toLabelText(entry.getText()));
		
		// gray out if not clickable
		if(entry.getClickHandler()==null) {
			// A null click handler marks the entry as not clickable, so its text is drawn gray.
			textField.setForeground(ColorFactory.rgb(127, 127, 127));
		}
		
		textField.setLayoutData(GridDataFactory2.swtDefaults()
			.align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		
		// Added for every entry, clickable or not. It overwrites mouseX and mouseY on each move.
		textField.addMouseMoveListener(new MouseTracker(this));
		
		// getClickHandler is queried again here, so it should return the same result as the
		// gray-out check above.
		if(entry.getClickHandler()!=null) {
			// make clickable
			textField.addMouseTrackListener(new FieldHoverListener(this, textField));
			textField.addMouseListener(new FieldClickListener(this, textField, entry, clickConsumer));
		}
		
		// Each FontData of the current font is switched to bold. The changed copies are then used
		// to build a new Font.
		FontData[] fontParts=textField.getFont().getFontData();
		for(int i=0; i<fontParts.length; i++) {
			fontParts[i].setStyle(SWT.BOLD);
		}
		// disposed along with widget
		Font newFont=new Font(textField.getDisplay(), fontParts);
		textField.setFont(newFont);
		
		container.addDisposeListener(new FontDisposer(this, newFont));
	}
}
