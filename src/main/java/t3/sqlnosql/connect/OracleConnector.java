/*
 * Opens Oracle sessions through the thin JDBC driver, addressed by the endpoint's host and port
 * plus the service name. Credentials, an optional logon role and a fetch option go into the driver
 * properties. The connection is wrapped in a plain SqlSession with OracleValueConverter, and the
 * endpoint is closed when that session closes or when opening fails.
 */
package t3.sqlnosql.connect;

import java.sql.Connection;
import java.util.Properties;

import t3.sqlnosql.Database;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.statement.OracleStatementBuilder;
import t3.utils.TextUtils;

public class OracleConnector extends AbstractConnector
{
	protected OracleConnector(SqlFormat f)
	{
		super(f);
	}
	
	public static OracleConnector createOracle() 
	{
		return new OracleConnector(SqlFormat.ORACLE);
	}
	
	public static OracleConnector createOracle12c() 
	{
		return new OracleConnector(SqlFormat.ORACLE_12C);
	}
	
	@Override
	public StatementBuilder createStatementBuilder() 
	{
		return new OracleStatementBuilder( getSqlFormat() );
	}

	@Override
	protected Database openConnection() throws Exception 
	{
		Properties properties = new Properties();
		properties.put("user", getConnectionManager().getUserName() );
		properties.put("password", getConnectionManager().getPassword().getPlainText());
		// A non-empty role string is sent as internal_logon; an empty one sends no role property
		// at all.
		String roleString = getConnectionManager().getRole().toRoleString();
		if (!TextUtils.isEmpty(roleString))
		{
			properties.put("internal_logon", roleString);
		}

		properties.put("useFetchSizeWithLongColumn", "true");
		

		
		ServerEndpoint tunnel = openEndpoint();
		
		Connection conn = null;
		try 
		{
			// The URL has the form jdbc:oracle:thin:@host:port:service, e.g.
			// jdbc:oracle:thin:@localhost:1521:ORCL for an endpoint at localhost:1521 and service
			// ORCL.
			conn = openJdbcConnection(
				"jdbc:oracle:thin:@" + tunnel.getHost() + ":" + tunnel.getPort() + ":" + getConnectionManager().getServiceName(), 
				properties
			);
				
			// No session subclass and no USE statement are used here; the service name in the URL
			// selects the database.
			SqlSession s = new SqlSession( getConnectionManager(), conn, this::createStatementBuilder,new OracleValueConverter() );			

			return s.onClose(tunnel::close);
		}
		catch (Throwable t)
		{
			tunnel.close();
			throw t;
		}
	}
}
