/*
 * Holds a server whose settings carry the UUID given to the constructor; the nested Server and
 * Settings are only built here, through package-private constructors, so
 * getServer().getSettings().getId() returns that id.
 */
package t3.utils.tree;

import java.util.UUID;

/**
 * A server in the connection tree; its settings carry the connection's id.
 */
public class ServerNode {
  private final Server server;
  
  public ServerNode(UUID id) {
    this.server = new Server(new Settings(id));
  }
  
  public Server getServer() {
    return server;
  }
  
  public static class Server {
    private final Settings settings;
    
    Server(Settings settings) {
      this.settings = settings;
    }
    
    public Settings getSettings() {
      return settings;
    }
  }
  
  public static class Settings {
    private final UUID id;
    
    Settings(UUID id) {
      this.id = id;
    }
    
    public UUID getId() {
      return id;
    }
  }
}
