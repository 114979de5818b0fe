/*
 * Opens PostgreSQL sessions with the PostgreSQL JDBC driver. The database name goes both into the
 * URL path and into the driver properties. The connection is wrapped in a plain SqlSession with
 * PostgresValueConverter, the endpoint's close is attached to that session, and if opening fails
 * the endpoint is closed and the error rethrown.
 */
package t3.sqlnosql.connect;

import java.sql.Connection;
import java.util.Properties;

import t3.sqlnosql.Database;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.statement.PostgresStatementBuilder;

public class PostgresConnector extends AbstractConnector
{
	protected PostgresConnector(SqlFormat f)
	{
		super(f);
	}
	
	public static PostgresConnector createPostgres() 
	{
		return new PostgresConnector(SqlFormat.POSTGRE);
	}
	
	public static PostgresConnector createPostgres92() 
	{
		return new PostgresConnector(SqlFormat.POSTGRE_9_2);
	}
	
	
	@Override
	public StatementBuilder createStatementBuilder() 
	{
		return new PostgresStatementBuilder( getSqlFormat() );
	}

	@Override
	protected Database openConnection() throws Exception 
	{
		Properties properties = new Properties();
		properties.put("user", getConnectionManager().getUserName());
		properties.put("password", getConnectionManager().getPassword().getPlainText());
		properties.put("database", getConnectionManager().getDatabase());
		
		ServerEndpoint tunnel = openEndpoint();
		
		Connection conn = null;
		try 
		{
			conn = openJdbcConnection(
				"jdbc:postgresql://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + getConnectionManager().getDatabase(), 
				properties
			);
				
			// A plain SqlSession is built and no USE statement is issued, since the URL and
			// properties already name the database.
			SqlSession s = new SqlSession(
				getConnectionManager(), 
				conn, 
				this::createStatementBuilder,
				new PostgresValueConverter() 
			);					

			return s.onClose(tunnel::close);
		}
		catch (Throwable t)
		{
			tunnel.close();
			throw t;
		}
	}
	
}
