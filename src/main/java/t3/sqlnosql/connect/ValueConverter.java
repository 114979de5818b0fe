package t3.sqlnosql.connect;

import t3.sqlnosql.schema.SqlType;

/**
 * Turns a value a driver read from a result column into the value the program uses.
 */
public interface ValueConverter
{
	Object convert( Object value, SqlType type );
}
