package t3.sqlnosql.connect;

/**
 * The host and port a connection is opened to; closing it releases what was opened to reach them,
 * which for a direct connection is nothing.
 */
public class ServerEndpoint
{
	private final String host;
	private final int port;
	
	public ServerEndpoint( String host, int port )
	{
		this.host = host;
		this.port = port;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public void close()
	{
	}
}
