/*
 * Builds a dialog that lists the given options as radio buttons on the left and shows the selected
 * option's longer description in a wrapping label on the right. Each button gets a
 * FormatSelectionListener that calls selectOption when that button becomes selected. The first
 * option is selected while the area is built, so getSelectedOption returns the user's latest
 * choice, or null if the dialog area was never created.
 */
package t3.utils.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

public class ExportFormatDialog extends BaseDialog 
{
	/**
	 * Raw list copied from the constructor argument. Each element is cast to ExportFormatChoice
	 * when the buttons are built, and the list order sets the button order.
	 */
	private final List options;
	private ExportFormatChoice selectedOption = null;	
	private Label descriptionLabel;
	
	public ExportFormatDialog( Shell shell, Collection options )
	{
		super( shell );
		this.options = new ArrayList<>( options );
	}
	
	@Override
	protected Control createDialogArea( Composite parent )
	{
		parent.setLayout( LayoutBuilder.fillDefaults().numColumns( 1 ).equalWidth( false ).create() );
		
		Composite dialogArea = new Composite( parent, SWT.NONE );
		// Fills the parent and keeps the area at least 600 by 400, with a preferred size of 800 by
		// 400.
		dialogArea.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true ).minSize( 600, 400 ).hint( 800, 400 ).create() );
		dialogArea.setLayout( LayoutBuilder.fillDefaults().numColumns( 2 ).equalWidth( false ).margins( 20, 20 ).create() );;
		
		Label introLabel = new Label( dialogArea, SWT.NONE );
		introLabel.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).span( 2, 1 ).create() );
		introLabel.setText( "Please choose your import format:" );
		
		Label topSeparator = new Label( dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL );
		topSeparator.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).span( 2, 1 ).create() );
		
		Composite optionsComposite = new Composite( dialogArea, SWT.NONE );
		optionsComposite.setLayout( LayoutBuilder.fillDefaults().numColumns( 1 ).spacing( 0, 0 ).extendedMargins( 0, 0, 0, 0 ).create() );
		optionsComposite.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).create() );
		
		descriptionLabel = new Label( dialogArea , SWT.WRAP );
		descriptionLabel.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).grab( true, true ).create() );
		
		Button firstButton = null;
		
		// The collection must hold at least one option, because firstButton and options.get(0)
		// below are used without a check.
		for ( Object obj : options )
		{
			ExportFormatChoice option = (ExportFormatChoice) obj;
			
			Button optionButton = new Button( optionsComposite, SWT.RADIO );
			optionButton.setLayoutData( GridDataFactory2.fillDefaults().align( SWT.FILL, SWT.FILL ).create() );
			optionButton.setText( option.getDescriptionTitle() );
			
			optionButton.addSelectionListener( new FormatSelectionListener( this, option ) );
			
			if ( firstButton == null )
			{
				firstButton = optionButton;
			}
		}
		
		
		firstButton.setSelection( true );
		selectOption( (ExportFormatChoice) options.get( 0 ) );
		
		return dialogArea;
	}
	
	
	/**
	 * Package-private so FormatSelectionListener can call it; it must run after createDialogArea
	 * has created descriptionLabel.
	 */
	final void selectOption( ExportFormatChoice option )
	{
		this.selectedOption = option;
		this.descriptionLabel.setText( option.getDescriptionExtra() );
	}
	
	public ExportFormatChoice getSelectedOption()
	{
		return this.selectedOption;
	}
}
