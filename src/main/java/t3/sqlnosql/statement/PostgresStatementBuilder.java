package t3.sqlnosql.statement;

import t3.sqlnosql.SqlFormat;

/**
 * Builds PostgreSQL statements: SQL Server's statements with double-quoted identifiers, SERIAL
 * columns, a LIMIT, DROP TABLE IF EXISTS and standard literals.
 */
public class PostgresStatementBuilder extends MssqlStatementBuilder
{
	public PostgresStatementBuilder(SqlFormat sqlFormat)
	{
		super(sqlFormat);
	}
	
	@Override
	protected String autoIncrementType(String nativeType)
	{
		// SERIAL and BIGSERIAL replace the type; PostgreSQL 9.2 has no identity columns.
		return "BIGINT".equals(nativeType) ? "BIGSERIAL" : "SERIAL";
	}
	
	@Override
	protected String dropIfExists(String table, String drop)
	{
		return "DROP TABLE IF EXISTS " + qualifiedName(table);
	}
	
	@Override
	protected String topClause(int maxRows)
	{
		return "";
	}
	
	@Override
	protected String limitClause(int maxRows, boolean hasConditions)
	{
		return " LIMIT " + maxRows;
	}
	
	@Override
	public String escapeIdentifier(String identifier)
	{
		// Names longer than 63 characters would be cut by the server.
		return quoteIdentifier(identifier, '"', '"', 63);
	}
	
	@Override
	String hexLiteral(byte[] bytes)
	{
		return "'\\x" + hexDigits(bytes) + "'::bytea";
	}
	
	@Override
	protected LiteralFormatter literalFormatter()
	{
		// Booleans are TRUE and FALSE; strings go without the N prefix, which would make them
		// blank-padded characters.
		return new LiteralFormatter(this)
		{
			@Override
			public String bitLiteral(Boolean v)
			{
				return v ? "TRUE" : "FALSE";
			}
			
			@Override
			public String nStringLiteral(String v)
			{
				return builder.quoteString(v);
			}
			
			@Override
			public String unicodeStringLiteral(String v)
			{
				return builder.quoteString(v);
			}
		};
	}
}
