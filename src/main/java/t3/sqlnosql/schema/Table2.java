package t3.sqlnosql.schema;

import java.util.List;
import java.util.Optional;

/**
 * A table's schema: its name, its columns in order, and its primary key columns in key order
 * (the same Column objects as in the columns).
 */
public class Table2 implements Schema
{
	private final String name;
	private final List<Column> columns;
	private final List<Column> primaryKeyColumns;
	
	public Table2( String name, List<Column> columns, List<Column> primaryKeyColumns )
	{
		this.name = name;
		this.columns = columns;
		this.primaryKeyColumns = primaryKeyColumns;
	}
	
	/**
	 * The schema of a table whose columns are unknown.
	 */
	public static Table2 empty()
	{
		return new Table2( "", List.of(), List.of() );
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public List<Column> getColumns()
	{
		return columns;
	}
	
	public List<Column> getPrimaryKeyColumns()
	{
		return primaryKeyColumns;
	}
	
	/**
	 * The first column of that exact name.
	 */
	public Optional<Column> findColumn( String name )
	{
		return columns.stream().filter(c -> c.getName().equals(name)).findFirst();
	}
}
