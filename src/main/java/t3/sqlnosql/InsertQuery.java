package t3.sqlnosql;

import java.util.List;

import t3.sqlnosql.schema.Column;

/**
 * A statement with `?` parameters; the caller binds one value per parameter, in the order of
 * {@link #getParameters()}, each of the type of its column.
 */
public interface InsertQuery extends Statement {
  
  List<Column> getParameters();
}
