/*
 * Holds a foreign key's name, its two tables and their paired column lists in final fields. The
 * lists are returned as stored, not copied, so SqlSession's metadata reader builds a key by adding
 * columns through the getters. Equality and hashing cover all five parts.
 */
package t3.sqlnosql;

import java.util.List;
import java.util.Objects;

/**
 * A foreign key: the columns of the table it is defined on (from) that refer to the columns of
 * another table (to), paired by position.
 */
public class ForeignKeyRef {
  private final String label;
  private final TableIdentifier from;
  private final List<String> fromColumns;
  private final TableIdentifier to;
  private final List<String> toColumns;
  
  public ForeignKeyRef(String label, TableIdentifier from, List<String> fromColumns, TableIdentifier to, List<String> toColumns) {
    this.label = label;
    this.from = from;
    this.fromColumns = fromColumns;
    this.to = to;
    this.toColumns = toColumns;
  }
  
  /** The key's name. */
  public String getLabel() {
    return label;
  }
  
  public String getFromTable() {
    return from.getTable();
  }
  
  public List<String> getFromColumns() {
    return fromColumns;
  }
  
  public String getToTable() {
    return to.getTable();
  }
  
  public List<String> getToColumns() {
    return toColumns;
  }
  
  public TableIdentifier getFromTableIdentifier() {
    return from;
  }
  
  public TableIdentifier getToTableIdentifier() {
    return to;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ForeignKeyRef that = (ForeignKeyRef) o;
    // The label may be null and is compared null-safely, but a null table or column list on this
    // key makes equals throw NullPointerException.
    return Objects.equals(label, that.label) && from.equals(that.from) && fromColumns.equals(that.fromColumns)
        && to.equals(that.to) && toColumns.equals(that.toColumns);
  }
  
  @Override
  public int hashCode() {
    // Hashing the same five parts keeps it consistent with equals. A key whose lists gain columns
    // after it is hashed gets a different hash.
    return Objects.hash(label, from, fromColumns, to, toColumns);
  }
}
