package t3.sqlnosql;

import java.sql.SQLException;
import java.util.List;

import t3.sqlnosql.schema.Table2;
import t3.utils.export.connection.ConnectionInfo;

/**
 * An open session on a SQL server: the statements run on it, and what a migration reads from its
 * source. Failures are the driver's SQLExceptions.
 */
public interface Database extends AutoCloseable {
  
  /** The connection the session was opened with; a migration stores its id as its source. */
  ConnectionInfo getConnectionInfo();
  
  Dialect getDialect();
  
  /** A new builder of the session's dialect, with no table registered. */
  StatementBuilder getStatementBuilder();
  
  /** Runs the statement with its `?` parameters bound to the values, in order. */
  void execute(Statement statement, Object... parameters) throws SQLException;
  
  /**
   * The rows of a query with its `?` parameters bound to the values, each row's values in the
   * order of the result columns, date/time values as Instants.
   */
  List<Object[]> select(Statement query, Object... parameters) throws SQLException;
  
  /** The tables of the database the session is on. */
  List<TableInfo> getTables() throws SQLException;
  
  /** The table's columns with their types, and its primary key. */
  Table2 getTableSchema(TableIdentifier table) throws SQLException;
  
  /** The foreign keys from the table to other tables and from other tables to it. */
  List<ForeignKeyRef> getForeignKeys(TableIdentifier table) throws SQLException;
  
  @Override
  void close() throws SQLException;
}
