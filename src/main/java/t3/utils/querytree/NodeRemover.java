/*
 * Removes whatever in a query tree depends on a table, and cascades through one-to-one relations.
 * removeTableReferences takes tables from a queue, and for each one removeFromNode walks the tree
 * from the root to fill a RemovalPlan. The plan is then applied, and every relation it drops adds
 * its own dataset to the queue. A dry run stops at the first plan that is not empty.
 */
package t3.utils.querytree;

import java.util.LinkedList;

class NodeRemover {

    private NodeRemover() {
    }

    public static boolean removeTableReferences(QueryTree tree, TableRef ref, boolean dryRun) {
        if(!tree.hasRoot())
            return false;

        var queue = new LinkedList<TableRef>();
        queue.add(ref);

        while(!queue.isEmpty()) {
            var plan = new RemovalPlan();

            var referenced = queue.poll();

            // The whole tree is scanned before anything changes, so relation and field lists are
            // never altered while they are being walked.
            removeFromNode(referenced, tree.getRoot(), plan);

            if(dryRun &&
                    (!plan.relationsToRemove.isEmpty()
                            || !plan.arrayNodesToClear.isEmpty()
                            || !plan.fieldsToRemove.isEmpty())) {

                // A dry run checks only the first table, since a single planned change already
                // proves there are dependents.
                return true;
            }

            for(var t : plan.relationsToRemove) {
                var join = t.getFirst();
                var rel = t.getSecond();

                join.oneToOneRelations.remove(rel);

                // Example: removing A drops relation B whose parent is A, and the next round
                // removes whatever depends on B.
                queue.add(rel.getDataset());
            }

            for(var c : plan.arrayNodesToClear)
                c.clearContent();

            for(var f : plan.fieldsToRemove)
                f.getFirst().removeChild(f.getSecond());
        }

        return false;
    }

    private static boolean removeFromNode(TableRef ref, Node node, RemovalPlan plan) {
        boolean remove = false;

        if(node instanceof ContextNode)
            remove = removeFromContextNode(ref, (ContextNode)node, plan);
        else if(node instanceof ObjectNode)
            remove = removeFromObjectNode(ref, (ObjectNode)node, plan);
        else if(node instanceof ValueNode)
            remove = referencesTable(ref, (ValueNode)node);

        return remove;
    }

    private static boolean removeFromContextNode(TableRef ref, ContextNode cnode, RemovalPlan plan) {
        var join = cnode.context;

        for(var rel : join.oneToOneRelations) {
            if(rel.getParentDatasetName().equals(ref.getName())) {
                plan.addRelation(join, rel);
            }
        }

        var remove = removeFromNode(ref, cnode.content, plan);

        // When its content is removed, an array is emptied but stays in its field.
        if(remove && cnode instanceof ArrayNode) {
            plan.addArrayNode((ArrayNode)cnode);
        }

        // A context whose parent dataset is the removed table is taken out by whatever holds it.
        // The root join has no parent, so it is never removed here.
        if(cnode.getContext().getParentDataset() == null)
            return false;

        return cnode.getContext().getParentDataset().equals(ref.getName());
    }

    private static boolean removeFromObjectNode(TableRef ref, ObjectNode onode, RemovalPlan plan) {
        boolean hasRemove = false;

        boolean allRemove = true;

        for(var entry : onode.getFields()) {
            if(removeFromNode(ref, entry.getValue(), plan)) {
                plan.addField(onode, entry.getKey());
                hasRemove = true;
            }
            else
                allRemove = false;
        }

        // An object counts as removed only when it had fields and every one of them was removed,
        // so an empty object returns false.
        return hasRemove && allRemove;
    }

    private static boolean referencesTable(TableRef ref, ValueNode vnode) {
        return vnode.getColumnRef().getDatasetName().equals(ref.getName());
    }
}
