/*
 * Builds a static notice in the given parent. A single label lists the file-name characters
 * restricted on the current system and, on Windows, the reserved device names, with its text
 * assembled once at construction.
 */
package t3.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.OsUtils;
import t3.utils.layout.LayoutBuilder;

public class FileNameWarningContent
{
	public FileNameWarningContent( Composite rootComposite)
	{
		createContent( rootComposite );
	}
	
	protected void createContent( Composite parent )
	{
		Composite rootComposite = new Composite( parent, SWT.NONE );
		rootComposite.setLayout( LayoutBuilder.swtDefaults().create() );;
		
		Label descriptionLabel = new Label( rootComposite, SWT.NONE );
		StringBuilder descriptionStr = new StringBuilder();
		
		descriptionStr.append( "Note that using the characters:\n\n<, >, :, /, |, " );
		// The ampersand is doubled because SWT labels treat a lone one as a mnemonic marker. The
		// list matches the characters FileNameOptionsPanel offers replacements for.
		descriptionStr.append( OsUtils.isWindows() ? "\", \\, ?, *" : "&&" );
		descriptionStr.append( "\n\nin a file name is discouraged or otherwise restricted by the Operating System.\n" );
		
		if ( OsUtils.isWindows() )
		{
			descriptionStr.append( "In addition, the following file names are also discouraged:\n\n" );
		    descriptionStr.append( "CON, PRN, AUX, NUL\n\nCOM1, COM2, COM3, COM4,\nCOM5, COM6, COM7, COM8,\nCOM9\n\nLPT1, LPT2, LPT3, LPT4,\nLPT5, LPT6, LPT7, LPT8,\nLPT9\n\n" );
		}
		
		descriptionStr.append( "Please refrain from including them in the name of your file." );
		
		descriptionLabel.setText( descriptionStr.toString() );
	}
}
