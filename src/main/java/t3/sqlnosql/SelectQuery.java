package t3.sqlnosql;

import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.Table2;

/**
 * A select whose `?` parameters are bound as an InsertQuery's, and whose result columns are known
 * by their zero-based position in the result.
 */
public interface SelectQuery extends InsertQuery {
  
  Table2 getTable();
  
  Column getColumn(int idx);
}
