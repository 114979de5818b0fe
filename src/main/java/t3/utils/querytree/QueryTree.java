/*
 * Holds a tree of nodes under one root context and edits it: starting from a base table, marking
 * key fields, reordering fields, renaming a dataset, and removing a join or a table. getAllNodes
 * gives a pre-order list, which getTables and renameDataset filter by type. Table removal goes to
 * NodeRemover and equality goes to TreeEquality. toMap and fromMap store the root together with a
 * format version.
 */
package t3.utils.querytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.Utils;

public class QueryTree {

    /**
     * toMap writes this value, and fromMap rejects any other.
     */
    private static final int VERSION = 1;

    RootNode root = null;

    public RootNode getRoot() {
        return root;
    }

    public ObjectNode getRootObject() {
        if(root == null)
            return null;

        return root.getRootObject();
    }

    public TableRef getMainTable() {
        if(getRoot() == null)
            return null;
        else
            return getRoot().getContext().getMainDataset();
    }

    public boolean hasRoot() {
        return root != null;
    }

    public void start(TableRef baseDataset) {
        // A join built this way has no parent and no join conditions, and the root starts with an
        // empty object, so getRootObject is non-null right after start.
        root = new RootNode(new DatasetJoin(baseDataset));
        root.setContent(new ObjectNode());
    }

    /**
     * Marks a field of the object as part of the document key. The field must exist.
     */
    public void markField(ObjectNode object, String field) {
        object.getField(field).key = true;
    }

    public void unmarkField(ObjectNode object, String field) {
        object.getField(field).key = false;
    }

    public boolean isMarked(ObjectNode object, String field) {
        return object.getField(field).key;
    }

    public void moveFieldUp(ObjectNode node, String field) {
        node.moveFieldUp(field);
    }

    public void moveFieldDown(ObjectNode node, String field) {
        node.moveFieldDown(field);
    }

    public void clear() {
        // The old root object is emptied before the root is dropped, so a caller still holding it
        // sees no fields.
        if(root != null)
            root.getRootObject().clearFields();
        root = null;
    }

    public List<TableRef> getTables() {
        if(root == null)
            return Collections.emptyList();

        // Only context nodes carry joins, so only they contribute tables.
        List<ContextNode> nodes = Utils.filterInstances(getAllNodes(), ContextNode.class);

        var refs = new ArrayList<TableRef>();

        for(var node : nodes) {
            var context = node.getContext();

            refs.add(context.getMainDataset());

            // The list holds the tree's own TableRef objects in pre-order, one entry for each
            // place a table appears. renameDataset renames tables through these references.
            for(var rel : context.getRelations())
                refs.add(rel.getDataset());
        }

        return refs;
    }

    private List<Node> getAllNodes() {
        if(root == null)
            return Collections.emptyList();

        var list = new ArrayList<Node>();

        collectNodes(root, list);

        return list;
    }

    /**
     * Pre-order: a node comes before its content or fields. Value nodes are leaves, and a context
     * without content adds nothing below it.
     */
    private static void collectNodes(Node node, List list) {
        list.add(node);

        if(node instanceof ContextNode) {
            var contextNode = (ContextNode) node;

            var content = contextNode.getContent();

            if(content != null)
                collectNodes(content, list);
        }
        else if (node instanceof ObjectNode) {
            var objNode = (ObjectNode) node;

            for(var field : objNode.getFields()) {
                collectNodes(field.getValue(), list);
            }
        }
    }

    public void renameDataset(String previousName, String newName) {
        if(root == null)
            return;

        var tables = getTables();

        var found = tables.stream().filter(t -> t.getName().equals(previousName))
                .findFirst();

        // Only the first table with the old name is renamed. Every reference by name, meaning
        // context parents, relation parents and column refs, is updated below.
        found.ifPresent(t -> t.setName(newName));

        var nodes = getAllNodes();

        List<ContextNode> ctxNodes = Utils.filterInstances(nodes, ContextNode.class);

        for(ContextNode ctxNode : ctxNodes) {
            var ctx = ctxNode.getContext();

            // The root context has a null parent.
            if(ctx.getParentDataset() != null && ctx.getParentDataset().equals(previousName))
                ctx.setParentDataset(newName);

            for(var rel : ctx.getRelations()) {
                if(rel.getParentDatasetName().equals(previousName))
                    rel.setParentDatasetName(newName);
            }
        }

        List<ValueNode> valueNodes = Utils.filterInstances(nodes, ValueNode.class);

        for(var valueNode : valueNodes) {
            var ref = valueNode.getColumnRef();

            if(ref.getDatasetName().equals(previousName))
                ref.setDatasetName(newName);
        }
    }

    public void removeJoin(DatasetJoin context) {
        if(root == null)
            return;

        // Joins are matched by identity, not by equals. Removing the root join empties the whole
        // tree.
        if(context == root.getContext()) {
            clear();
            return;
        }

        if(root.getRootObject() == null)
            return;

        removeJoinFromFields(root.getRootObject(), context);
    }

    private boolean removeJoinFromFields(ObjectNode objectNode, DatasetJoin context) {
        for(var entry : objectNode.getFields()) {
            var key = entry.getKey();
            var value = entry.getValue();

            // Nested objects are searched recursively. Value nodes hold no join and are skipped.
            if(value instanceof ObjectNode) {
                if(removeJoinFromFields((ObjectNode)value, context))
                    return true;
            }
            else if (value instanceof ArrayNode) {
                if (((ArrayNode) value).getContext() == context) {
                    // The method returns right after removeChild, so the loop never continues over
                    // the changed field list.
                    objectNode.removeChild(key);
                    return true;
                }
                else if(removeJoinFromArray((ArrayNode)value, context)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean removeJoinFromArray(ArrayNode arrayNode, DatasetJoin context) {
        var content = arrayNode.getContent();

        if(content instanceof ArrayNode) {
            // An array held directly in another array has no field name to remove, so the outer
            // array is emptied instead.
            if(((ArrayNode)content).getContext() == context) {
                arrayNode.clearContent();
                return true;
            }
            return removeJoinFromArray((ArrayNode)content, context);
        }
        else if(content instanceof ObjectNode) {
            return removeJoinFromFields((ObjectNode) content, context);
        }

        return false;
    }

    public void removeTable(TableRef ref) {
        // Applies the full cascade, and the result, false in this mode, is ignored.
        NodeRemover.removeTableReferences(this, ref, false);
    }

    public boolean hasTableDependents(TableRef ref) {
        // A dry run changes nothing and returns true as soon as removing the table would alter the
        // tree.
        return NodeRemover.removeTableReferences(this, ref, true);
    }

    public Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("version", VERSION);
        map.put("rootNode", root != null ? root.toMap() : null);

        return map;
    }

    public static QueryTree fromMap(Map map) {
        // The map must hold the version as an Integer, which this cast unboxes.
        var version = (int)map.get("version");

        var tree = new QueryTree();

        if (VERSION == version) {
            if(map.get("rootNode") != null)
                tree.root = RootNode.fromMap((Map)map.get("rootNode"));
            else
                tree.root = null;
        }
        else
            throw new UnsupportedOperationException();

        return tree;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        QueryTree that = (QueryTree) o;

        return TreeEquality.treesEqual(this, that);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the structural equals however either tree is
        // edited later.
        return 1;
    }
}
