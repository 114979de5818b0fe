package t3.utils.migration;

import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TreeQueries;

/**
 * Finds the parent of a join in a tree of joins: the join of the context that holds it. The tree
 * is read at each call, so a resolver stays right while the tree is edited.
 */
public class JoinResolver {

    private final TreeQueries queries;

    public JoinResolver(QueryTree tree) {
        this.queries = new TreeQueries(tree);
    }

    /**
     * @return the join's parent join, or null for the root's join
     */
    public DatasetJoin findJoin(DatasetJoin join) {
        return queries.parentOf(join);
    }
}
