package t3.sqlnosql.statement;

/**
 * Makes it easy to build a query String.
 */
class SqlWriter extends SqlWriterBase
{
	/**
	 * Ties the writer to MssqlStatementBuilder for its escaping and formatting.
	 */
	final MssqlStatementBuilder builder;
	
	public SqlWriter(MssqlStatementBuilder builder)
	{
		super(builder, "?");
		this.builder = builder;
	}

	
}
