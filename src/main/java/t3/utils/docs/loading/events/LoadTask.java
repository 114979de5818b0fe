package t3.utils.docs.loading.events;

/**
 * A running load of documents, handed to its LoadListener with each report.
 */
public interface LoadTask {

    /**
     * Stops the load; its listener is told onCancelled unless the load has already ended.
     */
    void cancel();
}
