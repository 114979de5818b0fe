/*
 * Enumerates the export targets, each carrying the label shown to users, which toString returns,
 * plus two flags marking the JSON variants and the BSON dump variants. SQL, CSV and the collection
 * and table targets set neither flag.
 */
package t3.utils.export;

public enum ExportFormat 
{	
	JSON_MONGO_SHELL_SINGLELINE	("JSON (single line)", true, false),
	JSON_MONGO_SHELL			("JSON (mongo shell)", true, false),
	JSON_MONGOEXPORT			("JSON (mongoexport)", true, false),
	JSON_MONGOEXPORT_STRICT		("JSON (strict mongoexport)", true, false),
	JSON_SIMPLE_MULTILINE		("JSON (simple multiline)", true, false),
	
	SQL				("SQL", false, false),
	CSV				("CSV", false, false),
	
	BSON_FOLDER  	("mongodump folder", false, true),
	BSON_ARCHIVE 	("mongodump archive", false, true),
	
	COLLECTION 		("collection", false, false),
	SQL_LIVE_TABLE	 ("SQL table", false, false);
	public final String userFriendlyString;
	public final boolean isBson ;

	public final boolean isJson;
	/**
	 * Arguments arrive as isJson then isBson, the reverse of the field declaration order above.
	 */
	ExportFormat(String userFriendlyString, boolean isJson, boolean isBson) 
	{
		this.userFriendlyString = userFriendlyString;
		this.isBson = isBson;
		this.isJson = isJson;
	}
	
	public String toString()
	{
		return this.userFriendlyString;
	}
}
