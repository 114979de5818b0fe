package t3.sqlnosql.connect;

import org.pmw.tinylog.Logger;

/**
 * The log of what the connectors do on a server.
 */
class SqlLog
{
	static void info( String message )
	{
		Logger.info(message);
	}
}
