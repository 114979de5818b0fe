/*
 * Outcomes of FileNameOptionsPanel.validate, each with a message for the user; COMPLETE carries an
 * empty message.
 */
package t3.utils.export;

public enum ValidationResult 
{
	COMPLETE( "" ),
	PREFIX_INCOMPLETE( "Please select a prefix for collections/databases with OS reserved names." ),
	CHAR_REPLACEMENT_INCOMPLETE( "Please select a replacement for all OS reserved characters in database/collection names." );  
	
	private String message;
	
	private ValidationResult( String message )
	{
		this.message = message;
	}
	
	public String getMessage()
	{
		return this.message;
	}
}
