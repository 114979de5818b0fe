package t3.sqlnosql.statement;

import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.InsertQuery;
import t3.sqlnosql.Statement;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.schema.Column;

/**
 * The text of a statement being written, and the columns its parameters stand for, in order.
 */
public abstract class SqlWriterBase implements InsertQuery
{
	private final StringBuilder sql = new StringBuilder();
	private final List<Column> parameters = new ArrayList<>();
	private final String placeholder;
	
	/**
	 * The builder is the one whose statement this is (subclasses keep it); placeholder is the text
	 * written for each parameter.
	 */
	protected SqlWriterBase( StatementBuilder builder, String placeholder )
	{
		this.placeholder = placeholder;
	}
	
	public void append( String text )
	{
		sql.append(text);
	}
	
	public void appendParameter( Column column )
	{
		sql.append(placeholder);
		parameters.add(column);
	}
	
	/**
	 * The text as written so far; later appends do not change it.
	 */
	public Statement toStatement()
	{
		String text = sql.toString();
		return () -> text;
	}
	
	@Override
	public String getSql()
	{
		return sql.toString();
	}
	
	@Override
	public List<Column> getParameters()
	{
		return parameters;
	}
}
