/*
 * Parses Oracle values into UTC Instants. It takes each value's string form, brings the fractional
 * seconds to exactly three digits, and parses the result with a millisecond pattern. Null or
 * unparsable input gives an empty Optional.
 */
package t3.sqlnosql.connect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class OracleValueConverter extends AbstractValueConverter
{
	/**
	 * Captures the digits after the only dot, up to the end; a string with no dot, two dots or
	 * non-digits after the dot does not match and is parsed unchanged.
	 */
	private Pattern fractionalSecondsPattern = Pattern.compile("^[^.]+[.]([0-9]*)$");
	
	@Override
	protected Optional parseInstant(Object d) 
	{
		if (d == null)
		{
			return Optional.empty();
		}
			
		SimpleDateFormat yyyy_MM_dd_HH_mm_ss_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		yyyy_MM_dd_HH_mm_ss_SS.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Instant ret;
		
		try 
		{
			String str = d.toString();
			
			Matcher m = fractionalSecondsPattern.matcher(str);
			
			// Add missing zeroes: 2018-06-15 12:01:50.5 instead of 2018-06-15 12:01:50.500
			if (m.find())
			{
				int numDigits = m.group(1).length();
				// More than three digits are cut to three, not rounded: 12:01:50.5123 becomes
				// 12:01:50.512.
				if (numDigits < 3)
				{
					// E.g. .5 has one digit, so two zeros are appended, giving 12:01:50.500.
					str = str + StringUtils.repeat("0", 3-numDigits);
				}
				else if (numDigits > 3)
				{
					// 2018-06-15 12:01:50.5123
					str = str.substring(0, str.length()-numDigits+3);
				}
			}
			
			// Padding matters because SSS reads digits as milliseconds: unpadded .5 would become 5
			// ms instead of 500 ms.
			ret = yyyy_MM_dd_HH_mm_ss_SS.parse(str).toInstant();
		}
		catch (ParseException e) 
		{
			return Optional.empty();
		}

		return Optional.of(ret);
	}
}
