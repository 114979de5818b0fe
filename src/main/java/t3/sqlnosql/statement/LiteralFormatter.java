/*
 * Turns each kind of Value into SQL Server literal text through ValueVisitor. Each visit method
 * delegates to a named literal method, and those use the owning MssqlStatementBuilder for string
 * quoting and hex encoding. The builder's formatValue writes NULL itself and passes only non-null
 * values here, because unboxing in bitLiteral would throw on null.
 */
package t3.sqlnosql.statement;

import java.util.Date;

import t3.sqlnosql.schema.ValueVisitor;

// Formats non-null values as SQL Server literals.
class LiteralFormatter implements ValueVisitor
{
	/**
	 * String quoting and hex encoding come from this builder, so literals follow its rules.
	 */
	final MssqlStatementBuilder builder;
	
	LiteralFormatter( MssqlStatementBuilder builder )
	{
		this.builder = builder;
	}
	
	public  String unicodeStringLiteral(String v) 
	{
		// E.g. O'Neil becomes N'O''Neil': quoteString doubles the quote and the N prefix marks a
		// Unicode literal.
		return "N" + builder.quoteString(v); 
	}
	
	public  String bitLiteral(Boolean v) 
	{
		return v ? "1" : "0";
	}
	
	public  String binaryLiteral(byte[] v) 
	{
		// Binary and bytes values are written the same way, e.g. the bytes 0x0A and 0xFF give
		// 0x0AFF.
		return builder.hexLiteral(v);
	}
	
	public  String bytesLiteral(byte[] v) 
	{
		return builder.hexLiteral(v);
	}
	
	public String dateTimeLiteral(Date d) 
	{
		// Written in UTC with milliseconds and quoted, e.g. epoch 0 gives
		// '1970-01-01T00:00:00.000'.
		return "'" + MssqlStatementBuilder.formatDateTime(d) + "'";		
	}
	
	
	public  String doubleLiteral( Double v ) 
	{ 
		// Concatenation uses Double.toString, so 1e10 is written as 1.0E10.
		return "" + v; 
	}

	public   String integerLiteral( Integer v ) 
	{ 
		return "" + v; 
	}

	public   String nStringLiteral(String v) 
	{ 
		return "N" + builder.quoteString(v); 
	} 

	public   String longLiteral( Long v ) 
	{ 
		return "" + v; 
	} 

	// ValueVisitor.
	
	@Override
	public Object visitLong(Long v) 
	{
		return longLiteral(v);
	}
	
	@Override
	public Object visitString(String v) 
	{
		// Plain strings also get the N prefix, so both string kinds yield the same literal.
		return nStringLiteral(v);
	}

	@Override
	public Object visitInteger(Integer v) 
	{
		return integerLiteral(v);
	}
	
	@Override
	public Object visitDouble(Double v) 
	{
		return doubleLiteral(v);
	}
	
	@Override
	public Object visitDate(Date d) 
	{
		return dateTimeLiteral(d);
	}
	
	@Override
	public Object visitBytes(byte[] v) 
	{
		return bytesLiteral(v);
	}
	
	@Override
	public Object visitBinary(byte[] v) 
	{
		return binaryLiteral(v);
	}
	
	@Override
	public Object visitBoolean(Boolean v) 
	{
		return bitLiteral(v);
	}
	
	@Override
	public Object visitUnicodeString(String v) 
	{
		return unicodeStringLiteral(v);
	}
}
