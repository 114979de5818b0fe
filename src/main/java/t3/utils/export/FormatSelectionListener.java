package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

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
		this.dialog.selectOption( this.option );
	}
}
