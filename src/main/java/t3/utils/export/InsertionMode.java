package t3.utils.export;

/**
 * How an import writes its documents into the target collection.
 */
public enum InsertionMode 
{
	/**
	 * Each document is inserted as a new one; a document whose _id is taken fails.
	 */
	INSERT	("Insert: add each document as a new document"),
	/**
	 * Each document replaces the one with the same _id, or is inserted when there is none.
	 */
	UPSERT	("Upsert: replace the document with the same _id, or insert it");
	
	private final String longDescription;
	
	InsertionMode(String longDescription) 
	{
		this.longDescription = longDescription;
	}
	
	public String toLongDescription()
	{
		return longDescription;
	}
}
