package t3.utils.querytree;

import java.util.Map;

/**
 * The root context node forms of the root of the tree, all
 * node eventually stem from a root node.
 *
 */
public final class RootNode extends ContextNode{

    RootNode(DatasetJoin context) {
        super(context);
    }

    /**
     * Returns the root object of this tree, this is the MongoDB object
     * created. If no object has yet been created, i.e. content == null
     * this will return null.
     *
     * @return The root object, or null
     */
    public ObjectNode getRootObject() {
        // The cast holds because setContent admits only ObjectNode content.
        return (ObjectNode)super.getContent();
    }

    @Override
    public void setContent(Node node) {
        // Root content must be an object, so arrays and values are rejected.
        if(!(node instanceof ObjectNode))
            throw new IllegalArgumentException("The root node can only receive an object as content");

        super.setContent(node);
    }

    @Override
    protected void fillMap(Map map) {
        map.put("context", getContext().toMap());
        map.put("content", getRootObject() == null ? null : getRootObject().toMap());
    }

    static RootNode fromMap(Map map) {
        var root = new RootNode(DatasetJoin.fromMap((Map)map.get("context")));

        // setContent refuses null, so a root stored without content is emptied directly.
        if(map.get("content") == null)
            root.clearContent();
        else
            root.setContent(ObjectNode.fromMap((Map) map.get("content")));

        return root;
    }

    /**
     * Overridden so generic walks through ContextNode reach the root object.
     */
    @Override
    public Node getContent() {
        return getRootObject();
    }
}
