package t3.sqlnosql.schema;

import java.util.List;

/**
 * A table's columns in order, as the relation editor reads them.
 */
public interface Schema
{
	List<Column> getColumns();
	
	default boolean isEmpty()
	{
		return getColumns().isEmpty();
	}
	
	/**
	 * The column at that zero-based position.
	 */
	default Column getColumn( int index )
	{
		return getColumns().get(index);
	}
}
