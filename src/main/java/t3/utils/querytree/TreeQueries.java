package t3.utils.querytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Questions about where things sit in a tree. Each call walks the tree as it is then, so an
 * instance may be kept while the tree is edited.
 */
public class TreeQueries {

    private final QueryTree tree;

    public TreeQueries(QueryTree tree) {
        this.tree = tree;
    }

    /**
     * The join of the nearest context above the node: for a field of the root object the root's
     * join, for the content of an array the array's join. Null for the root node itself and for a
     * node outside the tree.
     */
    public DatasetJoin joinOf(Node node) {
        return holders().get(node);
    }

    /**
     * The join of the context that holds the join's own context node. Null for the root's join
     * and for a join outside the tree.
     */
    public DatasetJoin parentOf(DatasetJoin join) {
        return holders().get(join);
    }

    /**
     * The join's main dataset followed by the datasets of its one-to-one relations. Empty for a
     * null join.
     */
    public List<TableRef> datasetsOf(DatasetJoin join) {
        if(join == null)
            return Collections.emptyList();

        var datasets = new ArrayList<TableRef>();

        datasets.add(join.getMainDataset());

        for(var rel : join.getRelations())
            datasets.add(rel.getDataset());

        return datasets;
    }

    /**
     * Maps every node, and every context node's join, to the join of the context that holds it.
     * Keys are matched by identity, as nodes and joins are mutable.
     */
    private Map<Object, DatasetJoin> holders() {
        var map = new IdentityHashMap<Object, DatasetJoin>();

        if(tree.root != null)
            collect(tree.root, null, map);

        return map;
    }

    private static void collect(Node node, DatasetJoin holder, Map<Object, DatasetJoin> map) {
        map.put(node, holder);

        if(node instanceof ContextNode) {
            var contextNode = (ContextNode) node;

            map.put(contextNode.context, holder);

            if(contextNode.content != null)
                collect(contextNode.content, contextNode.context, map);
        }
        else if(node instanceof ObjectNode) {
            for(var field : ((ObjectNode) node).getFields())
                collect(field.getValue(), holder, map);
        }
    }
}
