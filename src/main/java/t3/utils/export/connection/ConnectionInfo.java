package t3.utils.export.connection;

import java.util.Objects;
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
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ConnectionInfo))
		{
			return false;
		}
		ConnectionInfo that = (ConnectionInfo) o;
		return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(address, that.address);
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(id, name, address);
	}
}
