package t3.utils.document;

/**
 * How a field compares with the same field in another document.
 */
public enum CompareStatus {
  IDENTICAL,
  CHANGED,
  ADDED,
  REMOVED
}
