package t3.utils.querytree;

import java.util.HashMap;
import java.util.Map;

public abstract class Node {

    /**
     * Whether the field holding this node is marked as part of the document key. The mark travels
     * with the node, so a field keeps it when renamed or moved.
     */
    boolean key;

    Node() {
    }

    /**
     * The nodeType strings are the stored format and must match the cases in fromMap. They differ
     * from the class names, so renaming a class does not change them.
     */
    final Map toMap() {
        var map = new HashMap<String, Object>();

        if(this instanceof RootNode)
            map.put("nodeType", "RootContextNode");
        else if(this instanceof ArrayNode)
            map.put("nodeType", "ArrayNode");
        else if(this instanceof ObjectNode)
            map.put("nodeType", "ObjectNode");
        else if(this instanceof ValueNode)
            map.put("nodeType", "ValueFromSqlColumnNode");

        fillMap(map);

        return map;
    }

    static Node fromMap(Map map) {
        switch ((String)map.get("nodeType")) {
            case "RootContextNode":
                return RootNode.fromMap(map);
            case "ArrayNode":
                return ArrayNode.fromMap(map);
            case "ObjectNode":
                return ObjectNode.fromMap(map);
            case "ValueFromSqlColumnNode":
                return ValueNode.fromMap(map);
            default:
                // An unknown type fails here. A missing type also fails, with NullPointerException
                // from the switch.
                throw new UnsupportedOperationException();
        }
    }

    protected abstract void fillMap(Map map);
}
