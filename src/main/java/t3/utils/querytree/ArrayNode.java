package t3.utils.querytree;

import java.util.Map;

/**
 * A node representing an array, this translates into an array
 * in MongoDB
 */
public final class ArrayNode extends ContextNode {

    /**
     * Instantiates a new container node
     * @param context The context of this container
     */
    public ArrayNode(DatasetJoin context) {
        super(context);
    }

    /**
     * Unlike the root, an array's content may be any node kind and is written with its own
     * nodeType.
     */
    @Override
    protected void fillMap(Map map) {
        map.put("context", getContext().toMap());
        map.put("content", getContent() == null ? null : getContent().toMap());
    }

    /**
     * A null content entry restores an empty array.
     */
    static ArrayNode fromMap(Map map) {
        var node = new ArrayNode(DatasetJoin.fromMap((Map)map.get("context")));

        if(map.get("content") == null)
            node.setContent(null);
        else
            node.setContent(Node.fromMap((Map) map.get("content")));

        return node;
    }
}
