package t3.utils.tree;

/**
 * A collection under a server in the connection tree.
 */
public class CollectionNode implements NamedNode {
  private final String name;
  
  public CollectionNode(String name) {
    this.name = name;
  }
  
  @Override
  public String getName() {
    return name;
  }
}
