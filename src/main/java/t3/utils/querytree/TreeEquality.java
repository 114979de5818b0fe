/*
 * Compares two query trees by structure, walking both in step from their roots. Matching nodes
 * need the same class and key mark, joins need the same datasets, parents, conditions and
 * relations, and objects need the same field names in the same order.
 */
package t3.utils.querytree;

class TreeEquality {

    private TreeEquality() {
    }

    static boolean treesEqual(QueryTree t1, QueryTree t2) {
        return nodesEqual(t1.root, t2.root);
    }

    private static boolean nodesEqual(Node n1, Node n2) {
        // This also covers two null roots, so two empty trees are equal.
        if(n1 == n2)
            return true;

        if(n1 == null || n2 == null || n1.getClass() != n2.getClass() || n1.key != n2.key)
            return false;

        if(n1 instanceof ContextNode)
            return contextNodesEqual((ContextNode)n1, (ContextNode)n2);
        else if(n1 instanceof ObjectNode)
            return objectNodesEqual((ObjectNode)n1, (ObjectNode)n2);
        else if(n1 instanceof ValueNode)
            return valueNodesEqual((ValueNode)n1, (ValueNode)n2);
        else
            return false;
    }

    private static boolean contextNodesEqual(ContextNode c1, ContextNode c2) {
        // Both contents may be null, which nodesEqual treats as equal.
        return joinsEqual(c1.context, c2.context) && nodesEqual(c1.content, c2.content);
    }

    private static boolean objectNodesEqual(ObjectNode o1, ObjectNode o2) {
        // Field order counts, so the same fields in a different order make two objects unequal.
        if(!o1.getFieldNames().equals(o2.getFieldNames()))
            return false;

        for(var field : o1.getFieldNames()) {
            if(!nodesEqual(o1.getField(field), o2.getField(field)))
                return false;
        }

        return true;
    }

    private static boolean valueNodesEqual(ValueNode v1, ValueNode v2) {
        return v1.getColumnRef().equals(v2.getColumnRef()) &&
                v1.getFieldType().equals(v2.getFieldType());
    }

    private static boolean joinsEqual(DatasetJoin j1, DatasetJoin j2) {
        if(!j1.mainDataset.equals(j2.mainDataset))
            return false;

        // The exclusive or catches a parent that is set on only one side, before equals is called
        // on a non-null value.
        if((j1.parentDataset == null) ^ (j2.parentDataset == null))
            return false;

        if(j1.parentDataset != null && !j1.parentDataset.equals(j2.parentDataset))
            return false;

        if((j1.joinConditions == null) ^ (j2.joinConditions == null))
            return false;

        if(j1.joinConditions != null && !j1.joinConditions.equals(j2.joinConditions))
            return false;

        // Relations are compared in order, using JoinRelation equality.
        if(!j1.oneToOneRelations.equals(j2.oneToOneRelations))
            return false;

        return true;
    }
}
