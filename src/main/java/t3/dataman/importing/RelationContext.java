package t3.dataman.importing;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.schema.Schema;
import t3.utils.querytree.TableRef;

/**
 * Contains information about the tables, their columns, and related settings.
 * There are two constructors - one for a blank state (no previous relation was defined) and one that
 * additionally presets a previously defined relation, so the parent dataset and child table don't
 * have to be picked again.
 */
class RelationContext {
    /**
     * With no foreign keys and no preset relation, RelationState takes element 0 of parentDatasets
     * and childTables, so neither list may then be empty.
     */
    final List parentDatasets;
    final List childTables;
    /**
     * Foreign keys available between the tables.
     */
    final List foreignKeys;
    final Function<TableIdentifier, ? extends Schema> schemaLookup;
    /**
     * Passed on unchanged to the child table combo.
     */
    final Supplier<TableIdentifier> childTableSupplier;

    // The previously defined relation, if any
    final TableRef initialParentDataset;
    final TableIdentifier initialChildTable;
    /**
     * Compared by equals with each candidate's column pairs, so the order of the pairs matters.
     */
    final List initialConditions;

    public RelationContext(List parentDatasets, List childTables, List foreignKeys, Function<TableIdentifier, ? extends Schema> schemaLookup,
                           Supplier<TableIdentifier> childTableSupplier) {
        this.parentDatasets = parentDatasets;
        this.childTables = childTables;
        this.foreignKeys = foreignKeys;
        this.childTableSupplier = childTableSupplier;
        this.schemaLookup = schemaLookup;

        // Null marks the blank state. RelationState checks only initialParentDataset.
        this.initialParentDataset = null;
        this.initialChildTable = null;
        this.initialConditions = null;
    }

    /**
     * When initialParentDataset is non-null, RelationState also uses initialChildTable and
     * initialConditions, so neither may be null.
     */
    public RelationContext(List parentDatasets, List childTables, List foreignKeys, Function<TableIdentifier, ? extends Schema> schemaLookup,
                           Supplier<TableIdentifier> childTableSupplier, TableRef initialParentDataset, TableIdentifier initialChildTable,
                           List initialConditions) {
        this.parentDatasets = parentDatasets;
        this.childTables = childTables;
        this.foreignKeys = foreignKeys;
        this.childTableSupplier = childTableSupplier;
        this.schemaLookup = schemaLookup;

        this.initialParentDataset = initialParentDataset;
        this.initialChildTable = initialChildTable;
        this.initialConditions = initialConditions;
    }
}
