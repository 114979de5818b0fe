package t3.utils.export.connection;

import java.util.UUID;

/**
 * A stored connection: its id, the name the user gave it and the server address it connects to.
 */
public class ConnectionInfo 
{
	private final UUID id;
	private final String name;
	private final String address;
	
	public ConnectionInfo(UUID id, String name, String address) 
	{
		this.id = id;
		this.name = name;
		this.address = address;
	}
	
	public UUID getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAddress()
	{
		return address;
	}
}
