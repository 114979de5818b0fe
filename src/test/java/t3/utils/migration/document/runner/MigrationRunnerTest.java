/*
 * Runs a MigrationRunner over an in-memory cursor of three documents, with a MigrationTask as its
 * listener. The listener writes each outcome into reports, so each test can compare the whole
 * report list, the documents the MigrationCollector holds and how often the cursor was closed. The
 * run helper lets one chosen read cancel the task or throw, which steers the runner down one path
 * per test. The first test also checks the indented JSON text that DocumentRenderer produces.
 */
package t3.utils.migration.document.runner;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.docs.DocumentRenderer;
import t3.utils.docs.loading.events.LoadListener;
import t3.utils.docs.loading.events.LoadTask;
import t3.utils.migration.document.collector.MigrationCollector;

class MigrationRunnerTest {

    private final List<String> reports = new ArrayList<>();

    /**
     * Each callback becomes one string in reports, and a failure adds the exception message, so a
     * test can assert the exact sequence of outcomes with a single list.
     */
    private final MigrationTask task = new MigrationTask(new LoadListener() {
        public void onLoaded(LoadTask t) { reports.add("loaded"); }
        public void onCancelled(LoadTask t) { reports.add("cancelled"); }
        public void onFailed(LoadTask t, Throwable e) { reports.add("failed: " + e.getMessage()); }
    });

    private final MigrationCollector collector = new MigrationCollector();

    /**
     * read counts next() calls and closed counts close() calls; JUnit makes a new instance for
     * each test method, so both start at zero in every test.
     */
    private int read, closed;

    /**
     * Runs a source whose n-th read, counted from 1, does what the step says; the others give a
     * document.
     */
    private void run(int n, Runnable step) {
        var runner = new MigrationRunner(new DocumentCursor() {
            public Document next() {
                if(++read == n)
                    step.run();
                // Reads 1 to 3 give documents whose n equals the read count, and the fourth gives
                // null, which ends the source. With n of 0 no read can match, because read is at
                // least 1 after the increment, so step is never run and may be null.
                return read > 3 ? null : new Document("n", read);
            }
            public void close() { closed++; }
        }, collector);
        runner.setListener(task);
        runner.run();
    }

    @Test
    void previewCollectsTheDocumentsAndRendersThemAsIndentedJson() {
        run(0, null);
        // The run has already finished, so this cancel adds nothing: reports still holds only the
        // single loaded entry.
        task.cancel();

        assertEquals(List.of("loaded"), reports);
        assertEquals(List.of(1, 2, 3), collector.getDocuments().stream().map(d -> d.get("n")).toList());
        assertEquals(1, closed);

        var document = new Document("name", "Ann").append("orders", List.of(new Document("total", 2.5)));
        assertEquals("{\n  \"name\": \"Ann\",\n  \"orders\": [\n    {\n      \"total\": 2.5\n    }\n  ]\n}",
                new DocumentRenderer().getConverter().convert(document).text);
    }

    @Test
    void cancellingStopsTheRunAndIsTheOnlyReport() {
        // The task is cancelled inside the second read, and read stays at 2, so the runner makes
        // no further read after the cancel.
        run(2, task::cancel);

        assertEquals(List.of("cancelled"), reports);
        assertEquals(2, read);
        assertEquals(1, closed);
    }

    @Test
    void aFailingSourceIsReportedAndClosed() {
        run(2, () -> { throw new IllegalStateException("connection lost"); });

        assertEquals(List.of("failed: connection lost"), reports);
        // Only the first document reached the collector, because the second read threw before it
        // returned anything.
        assertEquals(1, collector.getDocuments().size());
        assertEquals(1, closed);
    }
}
