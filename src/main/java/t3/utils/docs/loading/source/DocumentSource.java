package t3.utils.docs.loading.source;

import java.util.List;

import org.bson.Document;

/**
 * Documents that have been loaded, in load order.
 */
public interface DocumentSource {

    List<Document> getDocuments();
}
