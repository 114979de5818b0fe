package t3.utils.export;

import java.util.Objects;

import t3.utils.document.DocumentField;

/**
 * The SQL column a document field is exported to. The column is named after the field's key,
 * its dots replaced by underscores, so nested fields of the same name stay apart.
 */
public class SqlColumnMapping 
{
	private String columnName;
	
	public SqlColumnMapping( DocumentField field )
	{
		this.columnName = field.getKey().replace( '.', '_' );
	}
	
	public String getColumnName()
	{
		return this.columnName;
	}
	
	public void setColumnName( String columnName )
	{
		this.columnName = columnName;
	}
	
	@Override
	public boolean equals( Object o )
	{
		return o instanceof SqlColumnMapping && Objects.equals( columnName, ((SqlColumnMapping) o).columnName );
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hashCode( columnName );
	}
}
