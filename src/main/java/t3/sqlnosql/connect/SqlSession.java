package t3.sqlnosql.connect;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import t3.sqlnosql.Database;
import t3.sqlnosql.Dialect;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.Statement;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.TableInfo;
import t3.sqlnosql.connman.ConnectionManager;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SqlType;
import t3.sqlnosql.schema.Table2;
import t3.utils.export.connection.ConnectionInfo;

/**
 * A session on one JDBC connection. Metadata comes from the driver's DatabaseMetaData, with the
 * JDBC types mapped onto SqlTypes; result values go through the session's ValueConverter.
 */
public class SqlSession implements Database
{
	private final ConnectionManager connectionManager;
	private final Connection connection;
	private final Supplier<? extends StatementBuilder> statementBuilderFactory;
	private final ValueConverter valueConverter;
	private final List<Runnable> closeActions = new ArrayList<>();
	
	SqlSession( ConnectionManager connectionManager, Connection connection, Supplier<? extends StatementBuilder> statementBuilderFactory, ValueConverter valueConverter )
	{
		this.connectionManager = connectionManager;
		this.connection = connection;
		this.statementBuilderFactory = statementBuilderFactory;
		this.valueConverter = valueConverter;
	}
	
	/**
	 * The action runs when the session closes, after the connection.
	 */
	SqlSession onClose( Runnable action )
	{
		closeActions.add(action);
		return this;
	}
	
	@Override
	public void close() throws SQLException
	{
		try
		{
			connection.close();
		}
		finally
		{
			closeActions.forEach(Runnable::run);
		}
	}
	
	@Override
	public ConnectionInfo getConnectionInfo()
	{
		return new ConnectionInfo( connectionManager.getId(), connectionManager.getName(), connectionManager.getHost() + ":" + connectionManager.getPort() );
	}
	
	@Override
	public Dialect getDialect()
	{
		return connectionManager.getConnector();
	}
	
	@Override
	public StatementBuilder getStatementBuilder()
	{
		return statementBuilderFactory.get();
	}
	
	@Override
	public void execute( Statement statement, Object... parameters ) throws SQLException
	{
		if (parameters.length == 0)
		{
			// Not prepared, so that a USE keeps its effect after the statement.
			try (java.sql.Statement s = connection.createStatement())
			{
				s.execute(statement.getSql());
			}
			return;
		}
		try (PreparedStatement s = prepare(statement, parameters))
		{
			s.execute();
		}
	}
	
	@Override
	public List<Object[]> select( Statement query, Object... parameters ) throws SQLException
	{
		try (PreparedStatement s = prepare(query, parameters); ResultSet rs = s.executeQuery())
		{
			ResultSetMetaData md = rs.getMetaData();
			SqlType[] types = new SqlType[md.getColumnCount()];
			for (int i = 0; i < types.length; i++)
			{
				types[i] = toSqlType( md.getColumnType(i + 1), md.getColumnTypeName(i + 1), md.getPrecision(i + 1), md.getScale(i + 1) );
			}
			List<Object[]> rows = new ArrayList<>();
			while (rs.next())
			{
				Object[] row = new Object[types.length];
				for (int i = 0; i < row.length; i++)
				{
					row[i] = valueConverter.convert( readValue(rs.getObject(i + 1)), types[i] );
				}
				rows.add(row);
			}
			return rows;
		}
	}
	
	/**
	 * Large objects are read out, as they are no longer readable once the result is closed.
	 */
	private static Object readValue( Object value ) throws SQLException
	{
		if (value instanceof Blob)
		{
			return ((Blob) value).getBytes( 1, (int) ((Blob) value).length() );
		}
		return value instanceof Clob ? ((Clob) value).getSubString( 1, (int) ((Clob) value).length() ) : value;
	}
	
	private PreparedStatement prepare( Statement statement, Object[] parameters ) throws SQLException
	{
		PreparedStatement s = connection.prepareStatement(statement.getSql());
		for (int i = 0; i < parameters.length; i++)
		{
			Object p = parameters[i];
			// Dates and instants are bound as timestamps, which every driver takes.
			s.setObject( i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p instanceof Instant ? Timestamp.from((Instant) p) : p );
		}
		return s;
	}
	
	/**
	 * The tables of the connection's catalog, leaving out those of the SQL standard's system
	 * schema INFORMATION_SCHEMA, which some servers list as tables.
	 */
	@Override
	public List<TableInfo> getTables() throws SQLException
	{
		List<TableInfo> tables = new ArrayList<>();
		try (ResultSet rs = connection.getMetaData().getTables( connection.getCatalog(), null, "%", new String[] { "TABLE", "BASE TABLE" } ))
		{
			while (rs.next())
			{
				if (!"INFORMATION_SCHEMA".equalsIgnoreCase(rs.getString("TABLE_SCHEM")))
				{
					tables.add(new TableInfo( rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME") ));
				}
			}
		}
		return tables;
	}
	
	@Override
	public Table2 getTableSchema( TableIdentifier table ) throws SQLException
	{
		DatabaseMetaData md = connection.getMetaData();
		List<Column> columns = new ArrayList<>();
		try (ResultSet rs = md.getColumns( table.getCatalog(), namePattern(md, table.getSchema()), namePattern(md, table.getTable()), "%" ))
		{
			while (rs.next())
			{
				columns.add(new Column(
					rs.getString("COLUMN_NAME"),
					toSqlType( rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS") ),
					rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
					"YES".equals(rs.getString("IS_AUTOINCREMENT"))
				));
			}
		}
		Table2 schema = new Table2( table.getTable(), columns, new ArrayList<>() );
		// The key's columns in key order, as the same Column objects.
		Map<Short, Column> key = new TreeMap<>();
		try (ResultSet rs = md.getPrimaryKeys( table.getCatalog(), table.getSchema(), table.getTable() ))
		{
			while (rs.next())
			{
				key.put( rs.getShort("KEY_SEQ"), schema.findColumn(rs.getString("COLUMN_NAME")).orElseThrow() );
			}
		}
		schema.getPrimaryKeyColumns().addAll(key.values());
		return schema;
	}
	
	/**
	 * A name as a metadata search pattern that matches only itself.
	 */
	private static String namePattern( DatabaseMetaData md, String name ) throws SQLException
	{
		if (name == null)
		{
			return null;
		}
		String escape = md.getSearchStringEscape();
		return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
	}
	
	@Override
	public List<ForeignKeyRef> getForeignKeys( TableIdentifier table ) throws SQLException
	{
		DatabaseMetaData md = connection.getMetaData();
		Map<List<Object>, ForeignKeyRef> keys = new LinkedHashMap<>();
		try (ResultSet rs = md.getImportedKeys( table.getCatalog(), table.getSchema(), table.getTable() ))
		{
			readForeignKeys(rs, keys);
		}
		try (ResultSet rs = md.getExportedKeys( table.getCatalog(), table.getSchema(), table.getTable() ))
		{
			readForeignKeys(rs, keys);
		}
		return new ArrayList<>(keys.values());
	}
	
	/**
	 * Each key's rows come in KEY_SEQ order, but the rows of different keys may interleave; a key
	 * met twice (a table's key to itself) is kept once.
	 */
	private static void readForeignKeys( ResultSet rs, Map<List<Object>, ForeignKeyRef> keys ) throws SQLException
	{
		while (rs.next())
		{
			String name = rs.getString("FK_NAME");
			TableIdentifier from = TableIdentifier.of( rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME") );
			TableIdentifier to = TableIdentifier.of( rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME") );
			ForeignKeyRef key = keys.computeIfAbsent( Arrays.asList(name, from, to), k -> new ForeignKeyRef(name, from, new ArrayList<>(), to, new ArrayList<>()) );
			if (rs.getInt("KEY_SEQ") > key.getFromColumns().size())
			{
				key.getFromColumns().add(rs.getString("FKCOLUMN_NAME"));
				key.getToColumns().add(rs.getString("PKCOLUMN_NAME"));
			}
		}
	}
	
	/**
	 * The column type of a JDBC type. A type whose name tells of a date or time is DATETIME
	 * whatever the driver reports (jTDS reports SQL Server's datetime2 as a string); whole
	 * NUMERIC/DECIMAL numbers (Oracle's integers) are INTEGER or BIGINT by their size; types
	 * without a match read as VARCHAR.
	 */
	static SqlType toSqlType( int jdbcType, String typeName, int size, int scale )
	{
		if (typeName != null && typeName.toLowerCase().matches(".*(date|time).*"))
		{
			return SqlType.DATETIME;
		}
		switch (jdbcType)
		{
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return SqlType.INTEGER;
		case Types.BIGINT:
			return SqlType.BIGINT;
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (scale == 0 && size > 0 && size <= 19)
			{
				return size <= 10 ? SqlType.INTEGER : SqlType.BIGINT;
			}
			return SqlType.DOUBLE;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return SqlType.DOUBLE;
		case Types.BIT:
		case Types.BOOLEAN:
			return SqlType.BOOLEAN;
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCLOB:
			return SqlType.NVARCHAR;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return SqlType.DATETIME;
		case Types.BINARY:
		case Types.VARBINARY:
			return SqlType.BINARY;
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return SqlType.BLOB;
		default:
			return SqlType.VARCHAR;
		}
	}
}
