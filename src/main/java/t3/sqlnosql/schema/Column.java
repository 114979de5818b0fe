package t3.sqlnosql.schema;

/**
 * A table column; tables match their columns by identity, so one Column object stands for one
 * column.
 */
public class Column
{
	private final String name;
	private final SqlType type;
	private final boolean nullable;
	private final boolean autoIncrement;
	
	public Column( String name, SqlType type, boolean nullable, boolean autoIncrement )
	{
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.autoIncrement = autoIncrement;
	}
	
	public String getName()
	{
		return name;
	}
	
	public SqlType getType()
	{
		return type;
	}
	
	public boolean isNullable()
	{
		return nullable;
	}
	
	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}
}
