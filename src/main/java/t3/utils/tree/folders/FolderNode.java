package t3.utils.tree.folders;

/**
 * A folder that holds named items under a collection in the connection tree.
 */
public class FolderNode {
}
