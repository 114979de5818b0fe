package t3.utils.querytree;

/**
 * A node that introduces a dataset context and holds at most one content node, which may be null.
 */
public abstract class ContextNode extends Node{

    final DatasetJoin context;
    Node content;

    ContextNode(DatasetJoin context) {
        this.context = context;
    }

    /**
     * Returns the context of this container, this corresponds
     * to the context of the collection this will induce
     * @return The context of this container
     */
    public DatasetJoin getContext() {
        return context;
    }

    /**
     * Returns the node that is under this container
     * @return The content node, or null if there is none
     */
    public Node getContent() {
        return content;
    }

    /**
     * Sets the content of this container, this content can be removed by
     * using a null parameter
     * @param node The content of this container
     */
    public void setContent(Node node) {
        this.content = node;
    }

    /**
     * Sets the field directly, so unlike RootNode's setContent it also works to empty a root.
     */
    public void clearContent() {
        content = null;
    }
}
