package t3.sqlnosql.statement;

import t3.sqlnosql.SqlFormat;

/**
 * Builds MySQL and MariaDB statements: PostgreSQL's (LIMIT, DROP TABLE IF EXISTS, TRUE and FALSE,
 * strings without N) with backtick identifiers, AUTO_INCREMENT columns and backslash escapes.
 */
public class MysqlStatementBuilder extends PostgresStatementBuilder
{
	public MysqlStatementBuilder(SqlFormat sqlFormat)
	{
		super(sqlFormat);
	}
	
	@Override
	protected String autoIncrementType(String nativeType)
	{
		return nativeType + " AUTO_INCREMENT";
	}
	
	@Override
	protected String dropForeignKeyClause()
	{
		// MySQL 5.7 knows no DROP CONSTRAINT.
		return " DROP FOREIGN KEY ";
	}
	
	@Override
	public String quoteString(String value)
	{
		// Backslashes escape in MySQL strings, so they are doubled; a NUL becomes \0.
		return super.quoteString(value.replace("\\", "\\\\"));
	}
	
	@Override
	public String escapeIdentifier(String identifier)
	{
		// MySQL names hold at most 64 characters.
		return quoteIdentifier(identifier, '`', '`', 64);
	}
	
	@Override
	String hexLiteral(byte[] bytes)
	{
		// X'' also writes no bytes, where 0x alone is no literal.
		return "X'" + hexDigits(bytes) + "'";
	}
}
