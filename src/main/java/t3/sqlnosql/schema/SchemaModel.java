package t3.sqlnosql.schema;

import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;

/**
 * The options of an import unit that decide how its rows become documents: what SQL NULL values
 * turn into, and what a failing document does to the run.
 */
public class SchemaModel
{
	private NullHandling nullHandling = NullHandling.STORE_NULL;
	private ErrorHandling errorHandling = ErrorHandling.ABORT;
	
	public NullHandling getNullHandling()
	{
		return nullHandling;
	}
	
	public void setNullHandling( NullHandling nullHandling )
	{
		this.nullHandling = nullHandling;
	}
	
	public ErrorHandling getErrorHandling()
	{
		return errorHandling;
	}
	
	public void setErrorHandling( ErrorHandling errorHandling )
	{
		this.errorHandling = errorHandling;
	}
}
