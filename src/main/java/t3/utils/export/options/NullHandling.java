package t3.utils.export.options;

/**
 * What an import writes for a SQL NULL value.
 */
public enum NullHandling 
{
	STORE_NULL	("Store as null"),
	OMIT_FIELD	("Leave the field out");
	
	private final String userFriendlyDescription;
	
	NullHandling(String userFriendlyDescription) 
	{
		this.userFriendlyDescription = userFriendlyDescription;
	}
	
	public String getUserFriendlyDescription()
	{
		return userFriendlyDescription;
	}
}
