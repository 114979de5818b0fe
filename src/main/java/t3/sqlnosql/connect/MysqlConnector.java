/*
 * Opens MySQL sessions through the MariaDB JDBC driver. It gathers credentials and time-zone
 * options, opens the endpoint, connects with a URL built from the endpoint, wraps the connection
 * in a MysqlSession, and issues USE when a database is set. The endpoint is closed with the
 * session, or right away if any of these steps fails.
 */
package t3.sqlnosql.connect;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import t3.sqlnosql.Database;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.statement.MysqlStatementBuilder;

public class MysqlConnector extends AbstractConnector
{
	protected MysqlConnector(SqlFormat f)
	{
		super(f);
	}
	
	public static MysqlConnector createMysql() 
	{
		return new MysqlConnector(SqlFormat.MYSQL);
	}
	
	public static MysqlConnector createMysql57() 
	{
		return new MysqlConnector(SqlFormat.MYSQL_5_7);
	}
	
	
	
	@Override
	public StatementBuilder createStatementBuilder() 
	{
		return new MysqlStatementBuilder( getSqlFormat() );
	}

	@Override
	protected Database openConnection() throws Exception 
	{
		Properties properties = new Properties();
		properties.put("user", getConnectionManager().getUserName() );
		properties.put("password", getConnectionManager().getPassword().getPlainText());
		// serverTimezone is set to UTC, the same zone MysqlValueConverter assumes for a
		// timestamp's local date-time.
		properties.put("useLegacyDatetimeCode", "false");
		properties.put("serverTimezone", "UTC" );
		
		ServerEndpoint tunnel = openEndpoint();
		
		final String database = getConnectionManager().getDatabase();
		
		Connection conn = null;
		try 
		{
			// The database name also goes into the URL path; an empty name leaves the URL ending
			// in a slash and skips the USE step below.
			conn = openJdbcConnection(
				"jdbc:mariadb://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + database, 
				properties
			);
		
			SqlSession r = new MysqlSession( getConnectionManager(), conn, this::createStatementBuilder,new MysqlValueConverter() );			
				
			// Switch to the configured database, if any.
			if (!Strings.isNullOrEmpty(database))
			{
				SqlLog.info(String.format("Switch to database: %s", database ));
	
				StatementBuilder b = r.getStatementBuilder();
				// Escaping comes from the session's builder, so the USE statement quotes the name
				// the same way as generated queries.
				r.execute(() -> "USE " + b.escapeIdentifier( database ) + ";");
			}
				
			return r.onClose(tunnel::close);
		}
		catch (Throwable t)
		{
			// Any failure closes the JDBC connection, if it was already created, and then the
			// endpoint before rethrowing the original throwable.
			if (conn != null)
			{
				conn.close();
			}
			tunnel.close();
			throw t;
		}
	}
}
