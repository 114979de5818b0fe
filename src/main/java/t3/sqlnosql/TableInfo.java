package t3.sqlnosql;

/**
 * A table as a server lists it.
 */
public class TableInfo extends TableIdentifier {
  
  public TableInfo(String catalog, String schema, String name) {
    super(catalog, schema, name);
  }
  
  public String getName() {
    return getTable();
  }
}
