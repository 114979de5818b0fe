/*
 * Carries a SELECT statement's text together with the table and ordered result columns it was
 * built for, so code reading results can map a result position to its Column.
 */
package t3.sqlnosql.statement;

import java.util.List;

import t3.sqlnosql.SelectQuery;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.Table2;

class SelectStatement extends SqlWriter implements SelectQuery
{
	private final Table2 table;
	private final List<Column> columns;
	
	public SelectStatement( MssqlStatementBuilder builder, Table2 table, List<Column> columns ) 
	{
		super(builder);
		
		this.table = table;
		this.columns = columns;
	}

	@Override
	public Table2 getTable() 
	{
		return table;
	}

	@Override
	public Column getColumn(int idx) 
	{
		// idx is zero-based, in select-list order; an index outside the list throws from List.get.
		return columns.get(idx);
	}
}
