/*
 * Collects the changes found while walking a tree for one table: relations to drop together with
 * the join holding them, arrays to empty, and object fields to remove by name. NodeRemover applies
 * the three lists in that order.
 */
package t3.utils.querytree;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

class RemovalPlan {

    final List<Pair<DatasetJoin, JoinRelation>> relationsToRemove =
            new ArrayList<>();

    final List<ArrayNode> arrayNodesToClear =
            new ArrayList<>();

    final List<Pair<ObjectNode, String>> fieldsToRemove =
            new ArrayList<>();

    public void addRelation(DatasetJoin context, JoinRelation rel) {
        relationsToRemove.add(new Pair<>(context, rel));
    }

    public void addArrayNode(ArrayNode node) {
        arrayNodesToClear.add(node);
    }

    public void addField(ObjectNode node, String field) {
        fieldsToRemove.add(new Pair<>(node, field));
    }

}
