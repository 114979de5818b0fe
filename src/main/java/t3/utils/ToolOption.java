package t3.utils;

import java.util.Objects;

/**
 * A command line option of a tool: its name (such as --db) and its argument, null for a flag.
 */
public class ToolOption {
  private final String name;
  private final String argument;
  
  public ToolOption(String name, String argument) {
    this.name = name;
    this.argument = argument;
  }
  
  public ToolOption(ToolOption other) {
    this(other.name, other.argument);
  }
  
  public String getName() {
    return name;
  }
  
  public String getArgument() {
    return argument;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ToolOption that = (ToolOption) o;
    return Objects.equals(name, that.name) && Objects.equals(argument, that.argument);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(name, argument);
  }
}
