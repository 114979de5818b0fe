package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Ties one radio button to its option and reports it to the dialog when the button's selection
 * changes.
 */
class FormatSelectionListener extends SelectionAdapter 
{
	final ExportFormatChoice option;
	final ExportFormatDialog dialog;
	
	FormatSelectionListener( ExportFormatDialog dialog, ExportFormatChoice option )
	{
		super();
		this.dialog = dialog;
		this.option = option;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		// The button that loses the selection is told too; only the one that gains it counts.
		if ( ( (Button) event.widget ).getSelection() )
		{
			this.dialog.selectOption( this.option );
		}
	}
}
