package t3.sqlnosql.connman;

import java.util.UUID;

import t3.sqlnosql.connect.AbstractConnector;

/**
 * One SQL connection's settings as a connector reads them when it opens the connection: the
 * connector it is opened with, the server's host and port, the login and the database, and for
 * Oracle the logon role and the service name.
 */
public class ConnectionManager
{
	private final AbstractConnector connector;
	private final String host;
	private final int port;
	private final String userName;
	private final Password password;
	private final String database;
	private UUID id = UUID.randomUUID();
	private String name;
	private Role role = Role.DEFAULT;
	private String serviceName;
	
	public ConnectionManager( AbstractConnector connector, String host, int port, String userName, String password, String database )
	{
		this.connector = connector;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = new Password(password);
		this.database = database;
	}
	
	public AbstractConnector getConnector()
	{
		return connector;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public Password getPassword()
	{
		return password;
	}
	
	public String getDatabase()
	{
		return database;
	}
	
	public UUID getId()
	{
		return id;
	}
	
	public void setId( UUID id )
	{
		this.id = id;
	}
	
	/**
	 * The name the user gave the connection; without one, host:port.
	 */
	public String getName()
	{
		return name != null ? name : host + ":" + port;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	public Role getRole()
	{
		return role;
	}
	
	public void setRole( Role role )
	{
		this.role = role;
	}
	
	public String getServiceName()
	{
		return serviceName;
	}
	
	public void setServiceName( String serviceName )
	{
		this.serviceName = serviceName;
	}
	
	public static class Password
	{
		private final String plainText;
		
		Password( String plainText )
		{
			this.plainText = plainText;
		}
		
		public String getPlainText()
		{
			return plainText;
		}
	}
	
	/**
	 * Oracle's logon roles; DEFAULT logs on as a normal user.
	 */
	public enum Role
	{
		DEFAULT(""), SYSDBA("sysdba"), SYSOPER("sysoper");
		
		private final String roleString;
		
		Role( String roleString )
		{
			this.roleString = roleString;
		}
		
		public String toRoleString()
		{
			return roleString;
		}
	}
}
