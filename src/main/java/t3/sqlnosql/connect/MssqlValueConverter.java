/*
 * Turns SQL Server column values into Instants. Strings are parsed with a fixed millisecond
 * pattern and Timestamps are converted directly; null or any other type gives an empty Optional.
 */
package t3.sqlnosql.connect;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;

class MssqlValueConverter extends AbstractValueConverter
{
	// String values are parsed as UTC.
	@Override
	protected Optional parseInstant(Object d) 
	{
		SimpleDateFormat yyyy_MM_dd_HH_mm_ss_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		yyyy_MM_dd_HH_mm_ss_SS.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Instant ret;

		if (d instanceof String)
		{
			try 
			{
				// The string needs all parts, milliseconds included: 2018-06-15 12:01:50.500 gives
				// 2018-06-15T12:01:50.500Z, while 2018-06-15 12:01:50 throws ParseException and
				// yields empty.
				ret = yyyy_MM_dd_HH_mm_ss_SS.parse((String)d).toInstant();
			}
			catch (ParseException e) 
			{
				return Optional.<Instant>empty();
			}
		}
		else if (d instanceof Timestamp)
		{				
			ret = ((Timestamp)d).toInstant();
		}
		else
		{
			return Optional.<Instant>empty();
		}
		
		return Optional.of(ret);
	}
}
