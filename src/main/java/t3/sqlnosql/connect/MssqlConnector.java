/*
 * Opens SQL Server sessions through the jTDS JDBC driver, with the SQL format fixed by whichever
 * factory built the connector. openConnection runs in a set order: it gathers credentials, opens
 * the endpoint, connects with a URL built from that endpoint, wraps the connection in an
 * MssqlSession, and issues USE when a database is configured. The endpoint's close is attached to
 * the returned session, so closing that Database also closes the endpoint.
 */
package t3.sqlnosql.connect;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import t3.sqlnosql.Database;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.statement.MssqlStatementBuilder;

public class MssqlConnector extends AbstractConnector
{
	protected MssqlConnector(SqlFormat f)
	{
		super(f);
	}
	
	public static MssqlConnector createMssql() 
	{
		return new MssqlConnector(SqlFormat.MSSQL);
	}

	public static MssqlConnector createMssql2016() 
	{
		return new MssqlConnector(SqlFormat.MSSQL_2016);
	}
	

	@Override
	public StatementBuilder createStatementBuilder() 
	{
		return new MssqlStatementBuilder(sqlFormat);
	}

	@Override
	protected Database openConnection() throws Exception 
	{
		Properties properties = new Properties();
		properties.put("user", getConnectionManager().getUserName());
		properties.put("password", getConnectionManager().getPassword().getPlainText());
		
		// The host and port in the JDBC URL come from the endpoint returned here.
		ServerEndpoint tunnel = openEndpoint();

		final String database = getConnectionManager().getDatabase();
		
		Connection conn = null;
		try 
		{
			conn = openJdbcConnection(
				"jdbc:jtds:sqlserver://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + database, 
				properties
			);
		
			// The method reference is passed as a factory, so the session gets builders of this
			// connector's SQL format rather than one shared instance.
			SqlSession r = new MssqlSession(getConnectionManager(), conn, this::createStatementBuilder, new MssqlValueConverter());	
			
			// Switch to the configured database, if any.
			if (!Strings.isNullOrEmpty(database))
			{
				SqlLog.info(String.format("Switch to database: %s", database ));
	
				StatementBuilder b = r.getStatementBuilder();
				// The name is escaped by the session's builder; with SQL Server bracket escaping,
				// a database named sales gives USE [sales];.
				r.execute(() -> "USE " + b.escapeIdentifier( database ) + ";");
			}
				
			// Registering tunnel::close ties the endpoint's lifetime to the session, so whoever
			// holds the returned Database must close it.
			return r.onClose(tunnel::close);
		}
		catch (Throwable t)
		{
			// Any failure, including one in the USE statement, closes the connection and the
			// endpoint before rethrowing.
			if (conn != null)
			{
				conn.close();
			}
			tunnel.close();
			throw t;
		}
	}
}
