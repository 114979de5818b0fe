package t3.utils.tree.folders;

/**
 * A group that holds named items under a collection in the connection tree.
 */
public class GroupNode {
}
