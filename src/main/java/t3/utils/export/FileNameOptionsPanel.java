/*
 * Builds the controls that let a user choose how exported file names are adjusted for the
 * operating system. On Windows it adds a prefix for reserved names, and on every system a
 * one-character replacement for a fixed list of characters: five shared ones, plus four more on
 * Windows or the ampersand elsewhere. Which Text fields exist depends on OsUtils.isWindows() at
 * construction time. validate, getSettings and setSettings test the same condition or null-check
 * the fields, so they must run on the same system the panel was built on. getSettings packs the
 * current values into a FileNameSettings, and setSettings loads one back.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.FileNameUtils;
import t3.utils.OsUtils;
import t3.utils.gui.ResourceImages;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

public class FileNameOptionsPanel 
{
	/**
	 * Only the fields for the current system are created. prefixText and the quote, backslash,
	 * question and star fields stay null off Windows, and ampersandText stays null on Windows.
	 */
	private Text prefixText, 
				 lessThanText, 
				 greaterThanText, 
				 colonText, 
				 quoteText, 
				 slashText, 
				 backslashText, 
				 pipeText, 
				 questionText, 
				 starText,
				 ampersandText;
	
	private Composite rootComposite, 
					  prefixComposite, 
					  replacementComposite;

	public FileNameOptionsPanel( Composite parent )
	{
		createContents( parent );
	}
	
	/**
	 * Builds the root composite inside the parent's grid and fills it; the prefix row is added
	 * only on Windows, the replacement grid always.
	 */
	private void createContents( Composite parent )
	{
		this.rootComposite = new Composite( parent, SWT.NONE );
		this.rootComposite.setLayout( LayoutBuilder.fillDefaults().equalWidth( false ).create() );
		this.rootComposite.setLayoutData( GridDataFactory2.swtDefaults().grab( true, false ).create() );
		
		if ( OsUtils.isWindows() )
		{
			addPrefixControls( this.rootComposite );
		}
		
		addReplacementControls( this.rootComposite );
	}
	
	/**
	 * Adds a three-column row with the label, a prefix field defaulting to s3t, and an info button
	 * that opens the reserved-name popup.
	 */
	private void addPrefixControls( Composite rootComposite )
	{
		this.prefixComposite = new Composite( rootComposite, SWT.NONE );
		this.prefixComposite.setLayout( LayoutBuilder.fillDefaults().numColumns( 3 ).create() );
		this.prefixComposite.setLayoutData( GridDataFactory2.fillDefaults().grab( true, false ).create() );
		
		Label prefixLabel = new Label( this.prefixComposite, SWT.NONE );
		prefixLabel.setText( "Choose a prefix for files with OS reserved names:" );
		
		this.prefixText = new Text( this.prefixComposite, SWT.BORDER );
		this.prefixText.setText( "s3t" );
		// Reject input that contains characters reserved in file names
		this.prefixText.addVerifyListener( e -> {
			// e.text is only the inserted text, not the resulting field value, so the check
			// applies to each typed or pasted fragment, and a paste containing any reserved
			// character is refused as a whole.
			if ( FileNameUtils.containsReservedCharacters( e.text ) )
			{
				e.doit = false;
			}
			else
			{
				e.doit = true;
			}
		} );
		
		// The info icon button opens ReservedNameInfoListener's popup on the shell of this panel's
		// root composite.
		ToolBar toolBar = new ToolBar( this.prefixComposite, SWT.NONE );
		ToolItem toolItem = new ToolItem( toolBar, SWT.PUSH );
		toolItem.setImage( ResourceImages.getImage( "/t3/utils/fi/16x16/information-3t.png" ) );
		toolItem.addSelectionListener( new ReservedNameInfoListener( this, rootComposite, toolBar ) );
	}
	
	/**
	 * Fills columnSpan grid cells with an empty label, leaving a gap between replacement entries.
	 */
	private void addSpacer( Composite parent, int columnSpan )
	{
		Label spacer = new Label( parent, SWT.NONE );
		spacer.setText( "" );
		spacer.setLayoutData( GridDataFactory2.swtDefaults().span( columnSpan, 1 ).create() );
	}
	
	/**
	 * Adds a header row with the label and an info button, then a grid where each character gets a
	 * label, a one-character Text spanning two columns that defaults to an underscore, and a
	 * two-column spacer before the next entry.
	 */
	private void addReplacementControls( Composite rootComposite )
	{
		Composite replacementHeaderComposite = new Composite( rootComposite, SWT.NONE );
		replacementHeaderComposite.setLayout( LayoutBuilder.swtDefaults().numColumns( 2 ).create() );
		
		Label replacementLabel = new Label( replacementHeaderComposite, SWT.NONE );
		replacementLabel.setLayoutData( GridDataFactory2.swtDefaults().align( SWT.BEGINNING, SWT.CENTER ).create() );
		replacementLabel.setText( "Choose a replacement for OS reserved characters in file names:" );
		
		ToolBar toolBar = new ToolBar( replacementHeaderComposite, SWT.NONE );
		ToolItem toolItem = new ToolItem( toolBar, SWT.PUSH );
		toolItem.setImage( ResourceImages.getImage( "/t3/utils/fi/16x16/information-3t.png" ) );
		toolItem.addSelectionListener( new ReplacedCharsInfoListener( this, rootComposite, toolBar ) );
		
		// Column count of the character replacement grid
		int numberOfColumns = OsUtils.isWindows() ? 84 
											 : 54;
		
		this.replacementComposite = new Composite( rootComposite, SWT.NONE );
		// Each entry takes five columns, and the last one takes three because it has no spacer.
		// The Windows grid therefore fills 43 columns and the other grid 28, both under the count
		// above, so all entries stay on one row of equal-width columns.
		this.replacementComposite.setLayout( LayoutBuilder.fillDefaults().numColumns( numberOfColumns ).equalWidth( true ).create() );
		this.replacementComposite.setLayoutData( GridDataFactory2.fillDefaults().grab( true, false ).align( SWT.FILL, SWT.BEGINNING ).create() );;
		
		// Shared by every replacement field. Like the prefix check, it refuses an edit whose
		// inserted text FileNameUtils reports as holding reserved characters, so a replacement
		// cannot itself be a reserved character.
		VerifyListener verifyListener = e ->
		{
			if ( FileNameUtils.containsReservedCharacters( e.text ) )
			{
				e.doit = false;
			}
			else
			{
				e.doit = true;
			}
		};
		
		
		
		Label lessThanLabel = new Label( this.replacementComposite, SWT.NONE );
		lessThanLabel.setText( "<" );
		
		this.lessThanText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
		this.lessThanText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
		this.lessThanText.setText( "_" );
		// The limit of 1 plus the underscore default keeps each replacement to exactly one
		// character unless the user clears it, and validate reports a cleared field.
		this.lessThanText.setTextLimit( 1 );
		this.lessThanText.addVerifyListener( verifyListener );
		
		addSpacer( this.replacementComposite, 2 );
		
		
		Label greaterThanLabel = new Label( this.replacementComposite, SWT.NONE );
		greaterThanLabel.setText( ">" );
		
		this.greaterThanText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
		this.greaterThanText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
		this.greaterThanText.setText( "_" );
		this.greaterThanText.setTextLimit( 1 );
		this.greaterThanText.addVerifyListener( verifyListener );
		
		addSpacer( this.replacementComposite, 2 );
		
		
		Label colonLabel = new Label( this.replacementComposite, SWT.NONE );
		colonLabel.setText( ":" );
		
		this.colonText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
		this.colonText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
		this.colonText.setText( "_" );
		this.colonText.setTextLimit( 1 );
		this.colonText.addVerifyListener( verifyListener );
		
		addSpacer( this.replacementComposite, 2 );
		
		
		Label slashLabel = new Label( this.replacementComposite, SWT.NONE );
		slashLabel.setText( "/" );
		
		this.slashText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
		this.slashText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
		this.slashText.setText( "_" );
		this.slashText.setTextLimit( 1 );
		this.slashText.addVerifyListener( verifyListener );
		
		addSpacer( this.replacementComposite, 2 );
		
		
		Label pipeLabel = new Label( this.replacementComposite, SWT.NONE );
		pipeLabel.setText( "|" );
		
		this.pipeText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
		this.pipeText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
		this.pipeText.setText( "_" );
		this.pipeText.setTextLimit( 1 );
		this.pipeText.addVerifyListener( verifyListener );
		
		addSpacer( this.replacementComposite, 2 );
		
		
		// The fields created here must match the OsUtils.isWindows() branches in validate and
		// getSettings, which dereference them without null checks.
		if ( OsUtils.isWindows() )
		{
			Label quoteLabel = new Label( this.replacementComposite, SWT.NONE );
			quoteLabel.setText( "\"" );
			
			this.quoteText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
			this.quoteText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
			this.quoteText.setText( "_" );
			this.quoteText.setTextLimit( 1 );
			this.quoteText.addVerifyListener( verifyListener );
			
			addSpacer( this.replacementComposite, 2 );
			
			Label backslashLabel = new Label( this.replacementComposite, SWT.NONE );
			backslashLabel.setText( "\\" );
			
			this.backslashText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
			this.backslashText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
			this.backslashText.setText( "_" );
			this.backslashText.setTextLimit( 1 );
			this.backslashText.addVerifyListener( verifyListener );
			
			addSpacer( this.replacementComposite, 2 );
			
			Label questionMarkLabel = new Label( this.replacementComposite, SWT.NONE );
			questionMarkLabel.setText( "?" );
			
			this.questionText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
			this.questionText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
			this.questionText.setText( "_" );
			this.questionText.setTextLimit( 1 );
			this.questionText.addVerifyListener( verifyListener );
			
			addSpacer( this.replacementComposite, 2 );
			
			Label starLabel = new Label( this.replacementComposite, SWT.NONE );
			starLabel.setText( "*" );
			
			this.starText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
			this.starText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
			this.starText.setText( "_" );
			this.starText.setTextLimit( 1 );
			this.starText.addVerifyListener( verifyListener );
		}
		else
		{
			Label ampersandLabel = new Label( this.replacementComposite, SWT.NONE );
			// SWT labels treat a single ampersand as a mnemonic marker, so it is doubled to
			// display one ampersand.
			ampersandLabel.setText( "&&" );
			
			this.ampersandText = new Text( this.replacementComposite, SWT.BORDER | SWT.CENTER );
			this.ampersandText.setLayoutData( GridDataFactory.swtDefaults().span( 2, 1 ).align( SWT.FILL, SWT.CENTER ).create() );
			this.ampersandText.setText( "_" );
			this.ampersandText.setTextLimit( 1 );
			this.ampersandText.addVerifyListener( verifyListener );
		}
		

	}
	
	
	/**
	 * Checks run in order. An empty prefix (Windows only, where prefixText exists) returns
	 * PREFIX_INCOMPLETE before any replacement is examined. Next, any empty replacement field
	 * returns CHAR_REPLACEMENT_INCOMPLETE; otherwise the result is COMPLETE. For example, with the
	 * prefix cleared and the colon field empty, the result is PREFIX_INCOMPLETE.
	 */
	public ValidationResult validate()
	{
		if ( this.prefixText != null )
		{
			if ( this.prefixText.getText().isEmpty() )
			{
				return ValidationResult.PREFIX_INCOMPLETE;
			}
		}
		
		// replacementComposite is set by the constructor on every system, so after construction
		// this branch always runs.
		if ( this.replacementComposite != null )
		{
			if ( this.lessThanText.getText().isEmpty() ||
				 this.greaterThanText.getText().isEmpty() ||
				 this.colonText.getText().isEmpty() ||
				 this.slashText.getText().isEmpty() ||
				 this.pipeText.getText().isEmpty() )
			{
				return ValidationResult.CHAR_REPLACEMENT_INCOMPLETE;
			}
			
			if ( OsUtils.isWindows() )
			{
				if ( this.quoteText.getText().isEmpty() ||
						this.backslashText.getText().isEmpty() ||
						this.questionText.getText().isEmpty() ||
						this.starText.getText().isEmpty() )
					{
						return ValidationResult.CHAR_REPLACEMENT_INCOMPLETE;
					}
			}
			else if ( this.ampersandText.getText().isEmpty() )
			{
				return ValidationResult.CHAR_REPLACEMENT_INCOMPLETE;
			}
		}
		
		return ValidationResult.COMPLETE;
	}
	
	
	
	/**
	 * Returns an empty prefix off Windows, and a map keyed by the reserved character itself,
	 * holding nine entries on Windows and six elsewhere. Values can be empty strings if validate
	 * was not checked first.
	 */
	public FileNameSettings getSettings()
	{
		String prefix = this.prefixText == null ? "" : this.prefixText.getText();
		
		Map<String,String> replacements = new HashMap<>();
		
		if ( this.replacementComposite != null )
		{
			replacements.put( "<", this.lessThanText.getText() );
			replacements.put( ">", this.greaterThanText.getText() );
			replacements.put( ":", this.colonText.getText() );
			replacements.put( "/", this.slashText.getText() );
			replacements.put( "|", this.pipeText.getText() );
			
			if ( OsUtils.isWindows() )
			{
				replacements.put( "\"", this.quoteText.getText() );
				replacements.put( "\\", this.backslashText.getText() );
				replacements.put( "?", this.questionText.getText() );
				replacements.put( "*", this.starText.getText() );
			}
			else
			{
				replacements.put( "&", this.ampersandText.getText() );
			}
		}
		
		return new FileNameSettings( prefix, replacements );
	}
	
	/**
	 * Every known key is paired with its field. A key is skipped if its field was not created on
	 * this system or the settings have no replacement for it, so that field keeps its current
	 * text. Keys in the settings that are not listed here are ignored, and the prefix is written
	 * only when its field exists.
	 */
	public void setSettings( FileNameSettings settings )
	{
		if ( this.prefixText != null )
		{
			this.prefixText.setText( settings.getPrefix() );
		}
		
		Map<String,Text> stringToTextMap = new HashMap<>();
		
		stringToTextMap.put( "<", this.lessThanText );
		stringToTextMap.put( ">", this.greaterThanText );
		stringToTextMap.put( ":", this.colonText );
		stringToTextMap.put( "/", this.slashText );
		stringToTextMap.put( "|", this.pipeText );
		stringToTextMap.put( "\"", this.quoteText );
		stringToTextMap.put( "\\", this.backslashText );
		stringToTextMap.put( "?", this.questionText );
		stringToTextMap.put( "*", this.starText );
		stringToTextMap.put( "&", this.ampersandText );
		
		for ( String key : stringToTextMap.keySet() )
		{
			Text valueToSet = stringToTextMap.get( key );
			String replacement = settings.getReplacements().get( key );
			
			if ( valueToSet != null && replacement != null )
			{
				valueToSet.setText( replacement );
			}
		}
	}
	
	
	/**
	 * Shows or hides the whole panel, the prefix row and the replacement grid together.
	 */
	public void setVisible( boolean visible )
	{
		this.rootComposite.setVisible( visible );
	}
}
