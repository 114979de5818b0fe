package t3.utils.migration.document.collector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.docs.loading.source.DocumentSource;

/**
 * Keeps the documents a MigrationRunner produces, for reading once its task has reported.
 */
public class MigrationCollector implements Consumer<Document>, DocumentSource {

    private final List<Document> documents = new ArrayList<>();

    @Override
    public void accept(Document document) {
        documents.add(document);
    }

    @Override
    public List<Document> getDocuments() {
        return Collections.unmodifiableList(documents);
    }
}
