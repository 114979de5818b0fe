package t3.utils.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a settings store: values under string keys, and named child nodes. Every value is
 * kept as text (enums by name); null is kept as null, so what is set reads back the same.
 */
public class PropertyNode {
  private final Map<String, String> values = new HashMap<>();
  private final Map<String, PropertyNode> nodes = new HashMap<>();
  
  /**
   * Returns the child node of that name, created empty the first time it is asked for.
   */
  public PropertyNode getNode(String name) {
    return nodes.computeIfAbsent(name, n -> new PropertyNode());
  }
  
  public String getProperty(String key, String defaultValue) {
    return values.containsKey(key) ? values.get(key) : defaultValue;
  }
  
  public boolean getBoolean(String key, boolean defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
  
  public int getInteger(String key, int defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }
  
  public Character getChar(String key, Character defaultValue) {
    String value = getProperty(key, defaultValue == null ? null : defaultValue.toString());
    return value == null ? null : value.charAt(0);
  }
  
  public void setProperty(String key, Object value) {
    values.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value == null ? null : value.toString());
  }
  
  public void remove(String key) {
    values.remove(key);
  }
}
