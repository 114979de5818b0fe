package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.layout.LayoutBuilder;

/**
 * Shows an (i)-button next to a content area which opens an
 * info window as an info-helper to a section of the program.
 *
 */
public class InfoButtonBar extends Composite
{
	// - fields -
	
	private static final String INFO_ICON_PATH="/t3/utils/fi/16x16/information-3t.png";
	
	private final Composite contentArea;
	
	/**
	 * Read at click time, so later setInfoText calls take effect without rebuilding the bar.
	 */
	String infoText;
	
	public InfoButtonBar(Composite parentArea)
	{
		super(parentArea, SWT.NULL);
		
		// Two columns: the content area on the left, the info toolbar on the right.
		super.setLayout(LayoutBuilder.swtDefaults().numColumns(2).margins(0, 0).create());
		
		this.contentArea=new Composite(this, SWT.NULL);
		contentArea.setLayout(LayoutBuilder.fillDefaults().create());
		
		// - create toolbar -
		
		ToolBar toolbar=new ToolBar(this, SWT.FLAT);
		
		ToolItem infoButton=new ToolItem(toolbar, SWT.PUSH);
		
		// - load image -
		
		infoButton.setImage(ResourceImages.getImage(INFO_ICON_PATH));
		infoButton.addSelectionListener(new InfoButtonSelectionListener(this, toolbar));
	}
	
	/**
	 * Callers must create their widgets in this content area. Children added to the bar itself
	 * would wrap into the two-column grid.
	 */
	public void provideContentArea(Consumer contentAreaReceiver)
	{
		contentAreaReceiver.accept(contentArea);
	}
	
	/**
	 * Text plain text to show the user as info hint.
	 */
	public void setInfoText(String plainText)
	{
		// A null or blank value makes the button do nothing when clicked.
		infoText=plainText;
	}
}
