package t3.sqlnosql.schema;

/**
 * A value of a column type; a non-null value is of the Java type its type's visit takes (Integer,
 * Long, Double, Boolean, String, Date or byte[]).
 */
public class Value
{
	private final SqlType type;
	private final Object value;
	
	public Value( SqlType type, Object value )
	{
		this.type = type;
		this.value = value;
	}
	
	public SqlType getType()
	{
		return type;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public Object accept( ValueVisitor visitor )
	{
		return type.visit.apply(visitor, value);
	}
}
