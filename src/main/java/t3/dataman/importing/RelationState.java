package t3.dataman.importing;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.utils.querytree.JoinCondition;
import t3.utils.querytree.TableRef;

/**
 * Model behind RelationEditor. The conditions list is final and is only cleared and refilled,
 * because the editor's table viewer holds this exact list.
 */
class RelationState {
    boolean useForeignKey;
    ForeignKeyRef foreignKey; // Valid only if useForeignKey is set
    TableRef parentDataset;
    TableIdentifier childTable;
    final List conditions;

    RelationState(RelationContext context) {

        conditions = new ArrayList<>();

        if(context.initialParentDataset != null) {
            // Initializing from preset relation values

            parentDataset = context.initialParentDataset;
            childTable = context.initialChildTable;
            // Must be filled before the search below, which compares it with each candidate's
            // column pairs.
            conditions.addAll(context.initialConditions);

            // Find the candidate based on preset values
            // Remember, for each pair of tables there are two candidates that might represent the same relation
            var candidate = context.foreignKeys.stream()
                    .filter(fk -> RelationEditor.buildCandidates((ForeignKeyRef) fk).stream()
                            .anyMatch(c -> parentDataset.getTableName().equals(c.parentTableName) && childTable.getTable().equals(c.childTableName)
                                    && conditions.equals(c.columnPairs)))
                    .findFirst();

            // If it exists, ensure it's selected
            if(candidate.isPresent()) {
                // Only the mode and the key are set, since the preset values already match this
                // candidate. Without a match useForeignKey stays false and the preset opens in
                // manual mode.
                useForeignKey = true;
                foreignKey = (ForeignKeyRef) candidate.get();
            }
        } else if(context.foreignKeys.isEmpty()) {
            // Manual relations mode
            useForeignKey = false;
            // Preset combo and conditions table options with the first available objects
            parentDataset = (TableRef) context.parentDatasets.get(0);
            // Requires at least one parent dataset and one child table, since get(0) on an empty
            // list throws.
            childTable = (TableIdentifier) context.childTables.get(0);
            resetConditions(context);
        } else {
            // Foreign keys mode
            useForeignKey = true;
            // If the first key's tables are not loaded, selectForeignKey returns early and parent
            // and child stay null.
            selectForeignKey(context, (ForeignKeyRef) context.foreignKeys.get(0));
        }
    }

    /**
     * Needs parentDataset and childTable set. Leaves no condition when either schema has no
     * columns, otherwise exactly one condition on both first columns.
     */
    final void resetConditions(RelationContext context) {
        conditions.clear();

        // When either the parent or the child change, reset the condition(s) to some valid state

        var parentSchema = context.schemaLookup.apply(parentDataset.toIdentifier());
        var childSchema = context.schemaLookup.apply(childTable);

        if(parentSchema.isEmpty() || childSchema.isEmpty()) {
            return;
        }

        conditions.add(new JoinCondition(parentSchema.getColumn(0).getName(), childSchema.getColumn(0).getName()));
    }

    /**
     * Tries the from-to direction of the key first, then the reverse. The first direction whose
     * parent is a loaded dataset and whose child is a loaded table is used. If neither fits, the
     * state is left unchanged.
     */
    final void selectForeignKey(RelationContext context, ForeignKeyRef foreignKey) {
        // Find the loaded datasets and tables it connects
        var candidate = RelationEditor.buildCandidates(foreignKey).stream()
                .filter(c -> context.parentDatasets.stream().anyMatch(ds -> ((TableRef) ds).getTableName().equals(c.parentTableName))
                        && context.childTables.stream().anyMatch(tbl -> ((TableIdentifier) tbl).getTable().equals(c.childTableName)))
                .findFirst()
                .orElse(null);

        if(candidate == null) {
            Logger.error("One of the datasets involved in the selected foreign key was not found. This should not happen, as only foreign keys involving the currently loaded datasets should be available");
            return;
        }

        // Find the correct objects for the selected candidate
        // These should not be null
        var parentDataset = (TableRef) context.parentDatasets.stream()
                .filter(ds -> ((TableRef) ds).getTableName().equals(candidate.parentTableName)).findFirst().orElse(null);
        var childTable = (TableIdentifier) context.childTables.stream()
                .filter(tbl -> ((TableIdentifier) tbl).getTable().equals(candidate.childTableName)).findFirst().orElse(null);
        // This is the candidate's own list. It is copied into this.conditions below, so the viewer
        // keeps the list it was given.
        var conditions = candidate.columnPairs;

        // Now that the matching relation is found, change the current dataset
        this.foreignKey = foreignKey;
        this.parentDataset = parentDataset;
        this.childTable = childTable;
        this.conditions.clear();
        this.conditions.addAll(conditions);
    }

    public TableRef getParentDataset() {
        return parentDataset;
    }

    public TableIdentifier getChildTable() {
        return childTable;
    }

    public List getConditions() {
        // Returns a copy, so callers cannot change the list the editor shows.
        return new ArrayList<>(conditions);
    }

}
