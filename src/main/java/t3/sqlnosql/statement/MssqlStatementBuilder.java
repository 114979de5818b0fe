/*
 * Generates SQL Server statements for tables registered in the base builder: CREATE TABLE, INSERT
 * with parameters, DROP TABLE with an optional existence check, and SELECT with equality
 * conditions and a row limit. Statements are assembled in SqlWriter or SelectStatement objects
 * that take parameters for columns, while literal values come from quoteString and
 * LiteralFormatter. Terminators, identity columns, the existence check and row limits are written
 * by protected methods, so a subclass can keep these statement layouts and change only those
 * pieces.
 */
package t3.sqlnosql.statement;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.InsertQuery;
import t3.sqlnosql.SelectQuery;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.Statement;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SqlType;
import t3.sqlnosql.schema.Table2;
import t3.sqlnosql.schema.Value;

public class MssqlStatementBuilder extends BaseStatementBuilder 
{
	public MssqlStatementBuilder(SqlFormat sqlFormat) 
	{
		super(sqlFormat);
	}

	/**
	 * Builds from the registered schema, so an unregistered name throws in getTable. Column names
	 * are made unique after escaping, and the primary key lists those same unique names in the
	 * schema's key order.
	 */
	@Override
	public Statement createTableSql(String name) 
	{
		Preconditions.checkNotNull(name);
		
		Table2 schema = getTable(name);
		SqlWriter r = new SqlWriter(this);
		
		Set<String> usedColumnNames = new HashSet<String>();

		// One slot per key position, filled when the loop reaches the matching column; with keys
		// (b, a), a's name goes in slot 1 even if a is written first.
		String[] primKeys = new String[schema.getPrimaryKeyColumns().size()];
		
		r.append("CREATE TABLE ");
		r.append( qualifiedName(schema.getName()) );
		r.append(" (");
		
		boolean has = false;
		for (Column c : schema.getColumns()) 
		{
			// Columns that escape alike get numbered suffixes, so a second column named x is
			// written as [x_2].
			String escapedName = uniqueName(usedColumnNames, c.getName());
			
			if (has)
			{
				r.append(",");
			}
			
			r.append("\n    ");
			r.append(escapedName);
			r.append(" ");
			String type = nativeType(c.getType());
			// E.g. a native type INT on an auto-increment column becomes INT IDENTITY(1,1).
			r.append(c.isAutoIncrement() ? autoIncrementType(type) : type);

			if (!c.isNullable())
			{
				r.append(" NOT NULL");
			}
			
			// The column at index X is the Xth primary key column.
			for (int i=0; i < schema.getPrimaryKeyColumns().size(); i++)
			{
				// Compared by reference, so the key list must hold the same Column objects as the
				// column list.
				if (schema.getPrimaryKeyColumns().get(i)==c)
				{
					primKeys[i] = escapedName;
				}
			}
			
			has = true;
		}
		
		// A key without a matching column is only logged, not thrown, and building goes on.
		if (Arrays.stream(primKeys).anyMatch(Objects::isNull))
		{
			Logger.error("Expected escaped names for all primary keys");
		}

		// An empty key list writes no PRIMARY KEY clause.
		if (primKeys.length > 0) 
		{
			r.append(",\n    PRIMARY KEY (" + Arrays.stream(primKeys).collect(Collectors.joining(", ")) + ")");
		}
		
		// Table t with one non-null key column id of native type INT gives CREATE TABLE [t] ( [id]
		// INT NOT NULL, PRIMARY KEY ([id]) ); spread over several lines.
		r.append("\n)" + terminator() + "\n\n");
		
		return r.toStatement();
	}
	
	private String nativeType(SqlType type)
	{
		return type.toNativeSqlType(sqlFormat);
	}
	
	/**
	 * The type of an auto-increment column of the given native type; identity values start at 1
	 * and grow by 1.
	 */
	protected String autoIncrementType(String nativeType)
	{
		return nativeType + " IDENTITY(1,1)";
	}
	
	/**
	 * Ends each statement; a dialect whose driver refuses a closing semicolon returns "".
	 */
	protected String terminator()
	{
		return ";";
	}
	
	/**
	 * The counter's first value is 2, so suffixes run _2, _3 and so on until an unused escaped
	 * name is found. The chosen name is added to usedNames so later columns see it.
	 */
	private String uniqueName( Set<String> usedNames, String n )
	{
		String escaped = escapeIdentifier(n);
		
		if (usedNames.contains(escaped))
		{
			int i=1;
			do
			{
				escaped = escapeIdentifier(n + "_" + (++i));
			}
			while (usedNames.contains(escaped));
		}
		
		usedNames.add(escaped);
		
		return escaped;
	}

	/**
	 * Every listed column must exist, or IllegalArgumentException is thrown in the first loop. The
	 * VALUES list then holds one parameter per column, in the same order, each appended with its
	 * Column.
	 */
	@Override
	public InsertQuery insertSql(String table, List<String> columns) 
	{
		Preconditions.checkNotNull(table);
		Preconditions.checkNotNull(columns);
		
		SqlWriter r = new SqlWriter(this);

		Table2 t = getTable(table);
		
		r.append("INSERT INTO ");
		r.append( qualifiedName(t.getName()) );
		r.append(" (");		

		boolean has = false;
		for (String cname : columns) 
		{
			Column cschema = t.findColumn(cname).orElseThrow(
				() -> new IllegalArgumentException("Table " + escapeIdentifier(table) + " does not have a column named " + escapeIdentifier(cname) + "!")
			);
		
			if (has)
			{
				r.append(", ");
			}
			
			r.append( escapeIdentifier(cschema.getName()) );
			
			has = true;
		}
		
		r.append(")\n");
		r.append("    VALUES\n");
		
		r.append("        (");

		has = false;
		for (String cname : columns) 
		{
			if (has)
			{
				r.append(", ");
			}

			// get() cannot fail here, as the first loop has already thrown for any missing column.
			r.appendParameter( t.findColumn(cname).get() );
			has = true;
		}
		
		r.append(")" + terminator() + "\n");
		
		// The writer itself serves as the InsertQuery, holding both the text and its parameters.
		return r;
	}
	
	@Override
	public Statement dropTableSql(String table, boolean ifExists) 
	{
		Preconditions.checkNotNull(table);
		// Called only for its check: an unregistered table throws even when ifExists is set.
		getTable(table);
		
		SqlWriter r = new SqlWriter(this);
		
		// The name is qualified here, while dropIfExists matches the raw name against
		// INFORMATION_SCHEMA.
		String drop = "DROP TABLE " + qualifiedName(table);
		r.append(ifExists ? dropIfExists(table, drop) : drop);
		r.append(terminator() + "\n");
		
		return r.toStatement();
	}
	
	/**
	 * The DROP TABLE that is no error when the table does not exist; drop is the plain statement.
	 */
	protected String dropIfExists(String table, String drop)
	{
		// With no schema set the check looks in dbo. Table t with no catalog or schema gives IF
		// EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 't' AND
		// TABLE_SCHEMA='dbo') DROP TABLE [t].
		String qualifier = catalog != null ? escapeIdentifier(catalog) + "." : "";
		
		return "IF EXISTS (" + 
				"SELECT * FROM " + qualifier + "INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = " + quoteString(table) +
				" AND TABLE_SCHEMA=" + quoteString(schema != null ? schema : "dbo") +
			") " + drop;
	}
	
	@Override
	public SelectQuery selectSql(String table, List<String> conditionColumns, List<String> resultColumns, int maxRows) 
	{
		Preconditions.checkNotNull(table);
		Preconditions.checkNotNull(conditionColumns);
		Preconditions.checkNotNull(resultColumns);
		
		// Result columns are resolved before any SQL is written, and their order fixes the indexes
		// that SelectStatement.getColumn returns.
		Table2 schema = getTable(table);

		List<Column> resultColumnSchemas = new ArrayList<>();
		for (String n : resultColumns) 
		{
			Column c = schema.findColumn(n).orElseThrow(
				() -> new IllegalArgumentException("Table `" + table + "` does not have a column named `" + n + "`.")
			);
			
			resultColumnSchemas.add(c);
		}
		
		SelectStatement r = new SelectStatement(this, schema, resultColumnSchemas);
		
		r.append("SELECT ");
		
		// A maxRows of zero or less means no limit; a positive value is given to both topClause
		// and limitClause, and each dialect fills one of them.
		if (maxRows > 0)
		{
			r.append(topClause(maxRows));
		}
		
		boolean has = false;
		for (Column c : resultColumnSchemas) 
		{
			if (has)
			{
				r.append(", ");				
			}
			
			r.append( escapeIdentifier(c.getName()) );
			has = true;
		}
		
		// Checked after the loop, so an empty result list fails here.
		if (!has)
		{
			throw new IllegalArgumentException("A query requires at least on result column.");
		}
		
		String qualifiedTableName = qualifiedName(table);
		
		r.append(" FROM " + qualifiedTableName);
		
		//
		// Conditions
		//
		
		if (!conditionColumns.isEmpty()) 
		{
			// Each condition is an equality with a parameter, joined by AND, e.g. conditions a and
			// b give WHERE ([a] = parameter) AND ([b] = parameter).
			r.append(" WHERE\n    ");
		}
		
		has = false;
		for (String colName : conditionColumns) 
		{
			Column cschema = schema.findColumn(colName).orElseThrow(
				() -> new IllegalArgumentException("Table `" + table + "` does not have a column named `" + colName + "`.")
			);
		
			if (has)
			{
				r.append(" AND\n    ");
			}
			
			r.append("(");
			r.append(escapeIdentifier(cschema.getName()));
			r.append(" = ");
			
			r.appendParameter(cschema);
			r.append(")");

			has = true;
		}
		
		if (maxRows > 0)
		{
			// has now tells whether any condition, and so a WHERE clause, was written.
			r.append(limitClause(maxRows, has));
		}
		
		r.append(terminator() + "\n");

		return r;
	}
	
	/**
	 * The row limit written right after SELECT: SQL Server's TOP.
	 */
	protected String topClause(int maxRows)
	{
		return "TOP " + maxRows + " ";
	}
	
	/**
	 * The row limit written at the end, after the conditions if hasConditions; SQL Server has
	 * none there.
	 */
	protected String limitClause(int maxRows, boolean hasConditions)
	{
		return "";
	}
	
	/**
	 * Each single quote is doubled and each NUL character becomes backslash-zero, e.g. it's
	 * becomes 'it''s'. A null value throws on value.length().
	 */
	@Override
	public String quoteString(String value) 
	{
		StringBuilder builder = new StringBuilder();
		builder.append('\'');
		for (int i = 0; i < value.length(); ++i) 
		{
			char ch = value.charAt(i);
			switch (ch) 
			{
			case '\0':
				builder.append("\\0");
				break;
			case '\'':
				builder.append("''");
				break;
			default:
				builder.append(ch);
				break;
			}
		}
		
		builder.append('\'');
		
		return builder.toString();
	}

	/**
	 * E.g. a]b becomes [a]]b], and a 70-character name keeps only its first 63 characters inside
	 * the brackets.
	 */
	@Override
	public String escapeIdentifier(String identifier) 
	{
		// Backticks are doubled as well, and the result is capped at 63 characters.
		return quoteIdentifier(identifier.replace("`", "``"), '[', ']', 63);
	}
	
	/**
	 * Closing quotes are doubled, NULs become ?, trailing spaces are dropped, empty becomes ?, and
	 * the result is capped at maxLength characters before quoting.
	 */
	protected static String quoteIdentifier(String identifier, char open, char close, int maxLength)
	{
		// Doubling happens before the cap, so the doubled closing quotes count toward maxLength.
		String escaped = identifier.replace("" + close, "" + close + close).replace("\0", "?");
		while (escaped.endsWith(" "))
		{
			escaped = escaped.substring(0, escaped.length() -1 );
		}
		
		if (escaped.length() == 0)
			escaped = "?";
		
		if (escaped.length() > maxLength)
			escaped = escaped.substring(0, maxLength);
		
		return open + escaped + close;
	}

	/**
	 * Null becomes the keyword NULL without reaching the visitor; the visitor's result is cast to
	 * String, which every LiteralFormatter visit method returns.
	 */
	@Override
	public String formatValue(Value value) 
	{		
		if (value.getValue() == null)
		{
			return "NULL";
		}
		
		// At this point the value is guaranteed to not be null.
		return (String) value.accept( literalFormatter() );
	}
	
	/**
	 * The visitor that writes non-null values as this dialect's literals.
	 */
	protected LiteralFormatter literalFormatter()
	{
		return new LiteralFormatter(this);
	}

	String hexLiteral( byte[] bytes )
	{
		return "0x" + hexDigits(bytes);
	}
	
	static String hexDigits( byte[] bytes )
	{
		// Two uppercase hex digits per byte with no separators; an empty array gives an empty
		// string, so hexLiteral returns just 0x.
		return BaseEncoding.base16().upperCase().encode(bytes);
	}

	/**
	 * A new UTC formatter with a T between date and time is made on each call, e.g. epoch 1500 ms
	 * gives 1970-01-01T00:00:01.500.
	 */
	static String formatDateTime(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			
		return formatter.format( date );
	}
}
