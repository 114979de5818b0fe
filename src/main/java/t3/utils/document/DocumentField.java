/*
 * A field is identified by its full path, its last part and its compare status together. Equality
 * and hash use all three, so the same path marked CHANGED in one tree and ADDED in another counts
 * as two different fields.
 */
package t3.utils.document;

import java.util.Objects;

/**
 * A field of a document: its key is the full path (a.b.c), its field name the last part.
 */
public class DocumentField implements DocumentNode {
  private final String key;
  private final String fieldName;
  private final CompareStatus compareStatus;
  
  /**
   * Nothing here checks that fieldName is the last part of key; the caller must keep the two
   * consistent.
   */
  public DocumentField(String key, String fieldName, CompareStatus compareStatus) {
    this.key = key;
    this.fieldName = fieldName;
    this.compareStatus = compareStatus;
  }
  
  public String getKey() {
    return key;
  }
  
  public String getFieldName() {
    return fieldName;
  }
  
  public CompareStatus getCompareStatus() {
    return compareStatus;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DocumentField that = (DocumentField) o;
    // compareStatus is an enum, so == compares it, and two null statuses are equal.
    return Objects.equals(key, that.key) && Objects.equals(fieldName, that.fieldName) && compareStatus == that.compareStatus;
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(key, fieldName, compareStatus);
  }
}
