package t3.utils.document;

/**
 * A document known by a key, such as its _id.
 */
public interface KeyedDocument {
  Object getKey();
}
