package t3.sqlnosql.connect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import t3.sqlnosql.Database;
import t3.sqlnosql.Dialect;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.connman.ConnectionManager;

/**
 * Opens sessions on one kind of SQL server: the subclass builds the JDBC URL and the session with
 * its dialect's statement builder, this class holds the dialect and the settings of the connection
 * being opened.
 */
public abstract class AbstractConnector implements Dialect
{
	protected final SqlFormat sqlFormat;
	private ConnectionManager connectionManager;
	
	protected AbstractConnector( SqlFormat sqlFormat )
	{
		this.sqlFormat = sqlFormat;
	}
	
	@Override
	public SqlFormat getSqlFormat()
	{
		return sqlFormat;
	}
	
	protected ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}
	
	/**
	 * Opens a session with the connection's settings; a failure is the driver's exception.
	 */
	public synchronized Database connect( ConnectionManager connectionManager ) throws Exception
	{
		this.connectionManager = connectionManager;
		return openConnection();
	}
	
	/**
	 * Where the connection goes: the configured host and port, as no tunnel is asked for.
	 */
	protected ServerEndpoint openEndpoint()
	{
		return new ServerEndpoint( connectionManager.getHost(), connectionManager.getPort() );
	}
	
	protected Connection openJdbcConnection( String url, Properties properties ) throws SQLException
	{
		return DriverManager.getConnection( url, properties );
	}
	
	/**
	 * A new builder of this dialect for each call.
	 */
	public abstract StatementBuilder createStatementBuilder();
	
	protected abstract Database openConnection() throws Exception;
}
