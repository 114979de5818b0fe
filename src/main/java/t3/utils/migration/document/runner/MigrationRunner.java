package t3.utils.migration.document.runner;

import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * Reads the documents of a source into a collector, on the thread that runs it, and reports to
 * its task how the run ended. A cancelled task stops the run before the next document.
 */
public class MigrationRunner implements Runnable {

    private final DocumentCursor source;

    private final Consumer<Document> collector;

    private MigrationTask task;

    public MigrationRunner(DocumentCursor source, Consumer<Document> collector) {
        this.source = source;
        this.collector = collector;
    }

    public void setListener(MigrationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try(source) {
            Document document;
            while(!task.isEnded() && (document = source.next()) != null)
                collector.accept(document);

            task.loaded();
        } catch(Exception e) {
            Logger.warn(e, "Migration failed");
            task.failed(e);
        }
    }
}
