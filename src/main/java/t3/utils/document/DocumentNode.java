package t3.utils.document;

/**
 * A node of a document shown in a tree.
 */
public interface DocumentNode {
}
