package t3.sqlnosql.connect;

import java.util.Optional;

import t3.sqlnosql.schema.SqlType;

/**
 * Values of date/time columns become Instants through the subclass's parseInstant; a value it
 * cannot read, and every value of another column type, stays as the driver gave it.
 */
abstract class AbstractValueConverter implements ValueConverter
{
	protected abstract Optional<?> parseInstant( Object d );
	
	@Override
	public Object convert( Object value, SqlType type )
	{
		if (type != SqlType.DATETIME)
		{
			return value;
		}
		Optional<?> instant = parseInstant(value);
		return instant.isPresent() ? instant.get() : value;
	}
}
