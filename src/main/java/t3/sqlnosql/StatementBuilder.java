package t3.sqlnosql;

import java.util.List;

import t3.sqlnosql.schema.Table2;
import t3.sqlnosql.schema.Value;

/**
 * Writes one SQL dialect's statements for the tables registered with {@link #addTable(Table2)};
 * tables and columns are named by their raw (unescaped) names.
 */
public interface StatementBuilder {
  
  /** Catalog and schema that qualify table names; either may be null. */
  void setNamespace(String catalog, String schema);
  
  /** Throws IllegalArgumentException for a table already registered or colliding column names. */
  void addTable(Table2 table);
  
  Statement createTableSql(String table);
  
  InsertQuery insertSql(String table, List<String> columns);
  
  /** With ifExists, a table that does not exist is no error. */
  Statement dropTableSql(String table, boolean ifExists);
  
  /** Equality conditions joined by AND; maxRows of zero or less means no limit. */
  SelectQuery selectSql(String table, List<String> conditionColumns, List<String> resultColumns, int maxRows);
  
  Statement addForeignKey(String constraintName, String tableName, List<String> columns, String refTableName, List<String> refColumns);
  
  Statement dropForeignKey(String tableName, String constraintName);
  
  /** The value as a string literal. */
  String quoteString(String value);
  
  String escapeIdentifier(String identifier);
  
  /** The value as a literal of its type. */
  String formatValue(Value value);
}
