package t3.sqlnosql;

import java.util.Objects;

/**
 * A table on a SQL server: catalog and schema (either may be null where the server has none) and
 * the table's name.
 */
public class TableIdentifier {
  private final String catalog;
  private final String schema;
  private final String table;
  
  public TableIdentifier(String catalog, String schema, String table) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }
  
  public static TableIdentifier of(String catalog, String schema, String table) {
    return new TableIdentifier(catalog, schema, table);
  }
  
  public String getCatalog() {
    return catalog;
  }
  
  public String getSchema() {
    return schema;
  }
  
  public String getTable() {
    return table;
  }
  
  public String getTableName() {
    return table;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A TableInfo equals the identifier of its table.
    if (!(o instanceof TableIdentifier)) {
      return false;
    }
    TableIdentifier that = (TableIdentifier) o;
    return Objects.equals(catalog, that.catalog) && Objects.equals(schema, that.schema) && Objects.equals(table, that.table);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(catalog, schema, table);
  }
}
