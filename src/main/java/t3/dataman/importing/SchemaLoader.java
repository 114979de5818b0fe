package t3.dataman.importing;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.schema.Table2;

/**
 * The table schemas and foreign keys of the tab's source, each read from the database once and
 * kept. The prefetch worker fills the caches while the UI thread reads them.
 */
class SchemaLoader {

	private final Database database;
	private final Map<TableIdentifier, Table2> schemas = new ConcurrentHashMap<>();
	private final Map<TableIdentifier, List<ForeignKeyRef>> foreignKeys = new ConcurrentHashMap<>();

	SchemaLoader(Database database) {
		this.database = database;
	}

	boolean isSchemaLoaded(TableIdentifier table) {
		return schemas.containsKey(table);
	}

	boolean isForeignKeysLoaded(TableIdentifier table) {
		return foreignKeys.containsKey(table);
	}

	/**
	 * The table's schema, read from the database on the first call. A failing read is not kept
	 * and throws IllegalStateException with the driver's SQLException as its cause.
	 */
	Table2 loadSchema(TableIdentifier table) {
		return load(schemas, table, database::getTableSchema);
	}

	/**
	 * The foreign keys from and to the table, read from the database on the first call.
	 */
	List<ForeignKeyRef> getForeignKeys(TableIdentifier table) {
		return load(foreignKeys, table, database::getForeignKeys);
	}

	private interface Query<T> {
		T read(TableIdentifier table) throws SQLException;
	}

	private static <T> T load(Map<TableIdentifier, T> cache, TableIdentifier table, Query<T> query) {
		T value = cache.get(table);
		if (value == null) {
			try {
				value = query.read(table);
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the metadata of table " + table.getTable() + ": " + e.getMessage(), e);
			}
			cache.put(table, value);
		}
		return value;
	}
}
