package t3.utils.tree;

/**
 * A tree node shown under a name.
 */
public interface NamedNode {
  String getName();
}
