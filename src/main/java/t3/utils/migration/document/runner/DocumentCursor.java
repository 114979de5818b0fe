package t3.utils.migration.document.runner;

import org.bson.Document;

import t3.sqlnosql.schema.SchemaModel;
import t3.utils.querytree.QueryTree;

/**
 * The documents of a migration, read one at a time until next() returns null, then closed.
 * A document the source cannot build is skipped or ends the run as the SchemaModel's
 * ErrorHandling says; any exception from next() ends the run.
 */
@FunctionalInterface
public interface DocumentCursor extends AutoCloseable {

    /**
     * @return the next document, or null when there are no more
     */
    Document next() throws Exception;

    @Override
    default void close() throws Exception {
    }

    /**
     * Opens the documents of a tree from a source the factory holds.
     */
    @FunctionalInterface
    interface Factory {

        /**
         * @param rowLimit the most documents to read, 0 for all
         * @param arrayLengthLimit the most elements of an array, -1 for all
         */
        DocumentCursor open(QueryTree tree, SchemaModel schemaModel, int rowLimit, int arrayLengthLimit) throws Exception;
    }
}
