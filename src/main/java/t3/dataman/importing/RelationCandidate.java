package t3.dataman.importing;

import java.util.List;

/**
 * Represents a candidate pair of foreign/primary keys for a specific parent table - child table pair.
 */
class RelationCandidate {
    final String parentTableName;
    final String childTableName;
    /**
     * JoinConditions pairing parent and child columns by position. They are compared by equals
     * with the state's conditions, so the order matters.
     */
    final List columnPairs;

    public RelationCandidate(String parentTableName, String childTableName, List columnPairs) {
        this.parentTableName = parentTableName;
        this.childTableName = childTableName;
        this.columnPairs = columnPairs;
    }
}
