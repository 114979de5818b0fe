/*
 * Handles the info button beside the prefix field in FileNameOptionsPanel, which exists only on
 * Windows. It opens a popup listing the reserved Windows device names and explaining that a prefix
 * is added to files with those names.
 */
package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.Popups;

class ReservedNameInfoListener extends SelectionAdapter 
{
	final FileNameOptionsPanel owner;
	final Composite parentComposite; 
	final ToolBar toolBar;

	ReservedNameInfoListener( FileNameOptionsPanel owner, Composite parentComposite, ToolBar toolBar )
	{
		super();
		this.owner = owner;
		this.parentComposite = parentComposite;
		this.toolBar = toolBar;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		final String DESCRIPTION_TEXT =   "The following file names are reserved on Windows and should not be used:\n\n"
				+ "CON, PRN, AUX, NUL\n\nCOM1, COM2, COM3, COM4,\nCOM5, COM6, COM7, COM8,\nCOM9\n\nLPT1, LPT2, LPT3, LPT4,\nLPT5, LPT6, LPT7, LPT8,\nLPT9\n\n"
				+ "DataForge appends a prefix to files with these names to circumvent this restriction.";
		
		// Built on the panel's shell and given the toolbar, like the replaced-characters popup,
		// then shown and focused.
		Shell shell = Popups.createInfoPopup( parentComposite.getShell(), DESCRIPTION_TEXT, 200, 200, toolBar );
		shell.setVisible( true );
		shell.setFocus();
	} 
}
