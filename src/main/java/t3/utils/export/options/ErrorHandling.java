package t3.utils.export.options;

/**
 * What an import does when a document cannot be read or written.
 */
public enum ErrorHandling 
{
	ABORT			("Stop the migration"),
	SKIP_DOCUMENT	("Skip the document and go on");
	
	private final String userFriendlyDescription;
	
	ErrorHandling(String userFriendlyDescription) 
	{
		this.userFriendlyDescription = userFriendlyDescription;
	}
	
	public String getUserFriendlyDescription()
	{
		return userFriendlyDescription;
	}
}
