/*
 * Handles the info button beside the replacement grid in FileNameOptionsPanel. It opens a popup
 * that lists the characters restricted on the current system and explains that they are replaced
 * in file names.
 */
package t3.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.OsUtils;
import t3.utils.gui.Popups;

class ReplacedCharsInfoListener extends SelectionAdapter
{
	final FileNameOptionsPanel owner;
	final Composite parentComposite; 
	final ToolBar toolBar;
	
	ReplacedCharsInfoListener( FileNameOptionsPanel owner, Composite parentComposite, ToolBar toolBar )
	{
		super();
		this.owner = owner;
		this.parentComposite = parentComposite;
		this.toolBar = toolBar;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		// The text is rebuilt on every click, using the same Windows and non-Windows character
		// lists and the same doubled ampersand as the panel.
		final StringBuilder DESCRIPTION_TEXT = new StringBuilder();
		DESCRIPTION_TEXT.append( "Using the following characters in file names is restricted or otherwise discouraged:\n\n" );
		DESCRIPTION_TEXT.append( "<, >, :, /, |, " );
		DESCRIPTION_TEXT.append( OsUtils.isWindows() ? "\", \\, ?, *" : "&&" );
		DESCRIPTION_TEXT.append( "\n\n" );
		DESCRIPTION_TEXT.append( "DataForge replaces these characters in file names to circumvent this restriction." );
		
		// The popup is created on the panel's shell with the toolbar passed along, then explicitly
		// shown and focused.
		Shell shell = Popups.createInfoPopup( parentComposite.getShell(), DESCRIPTION_TEXT.toString(), 200, 200, toolBar );
		shell.setVisible( true );
		shell.setFocus();
	} 
}
