/*
 * Converts MySQL column values to Instants. Null and unknown types give an empty Optional, and
 * Timestamp, Date and Time each map to one Instant.
 */
package t3.sqlnosql.connect;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

class MysqlValueConverter extends AbstractValueConverter
{
	@Override
	protected Optional parseInstant( Object d )
	{
		if (d == null)
		{
			return Optional.<Instant>empty();
		}
		
		Instant dt;
		
		// The local date-time of a timestamp is read as UTC.
		if (d instanceof Timestamp)
		{
			// A Timestamp whose local date-time is 12:00 gives 12:00Z, whatever the JVM's default
			// zone.
			dt = ((Timestamp)d).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
		}
		else if (d instanceof java.sql.Date)
		{
			// Date and Time keep their epoch milliseconds as they are, with no zone shift.
			dt = Instant.ofEpochMilli( ((java.sql.Date)d).getTime() );
		}
		else if (d instanceof java.sql.Time)
		{
			dt = Instant.ofEpochMilli( ((java.sql.Time)d).getTime() );
		}
		else
		{
			return Optional.<Instant>empty();
		}
		
		return Optional.of(dt);
	}

}
