/*
 * Tests that UnitMapper fills a query tree's root object from a table's columns and keys, and that
 * SchemaLoader reads each table's metadata once. A dynamic proxy around the Database records the
 * name of every method the loader invokes. It also makes any call whose first argument names the
 * table "broken" throw SQLException, so the tests can count round trips and check that failures
 * are not cached. The first test needs a PostgreSQL server. The second wraps a null database,
 * because every call it makes is for the broken table and throws before it would be forwarded.
 */
package t3.dataman.importing;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.document.FieldType.*;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.connect.PostgresConnector;
import t3.sqlnosql.connman.ConnectionManager;
import t3.utils.querytree.QueryTree;
import t3.utils.querytree.TableRef;
import t3.utils.querytree.ValueNode;

/**
 * Units mapped from tables on the real PostgreSQL server (system property t3.test.postgres,
 * host:port, default 127.0.0.1:5432), read through a wrapper that counts the session's calls.
 */
class UnitMapperTest {

	/**
	 * Holds method names in call order; the proxy writes them and the assertions read them. JUnit
	 * makes a new test instance per method, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<>();

	private Database counting(Database db) {
		// The name is logged before the failure check, so failed calls are counted too. The null
		// check on args covers methods without parameters.
		return (Database) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Database.class}, (p, m, args) -> {
			calls.add(m.getName());
			if (args != null && args[0] instanceof TableIdentifier && ((TableIdentifier) args[0]).getTable().equals("broken")) {
				throw new SQLException("broken");
			}
			return m.invoke(db, args);
		});
	}

	@Test
	void aUnitMapsEveryColumnWithItsTypeAndTheLoaderAsksOnce() throws Exception {
		// The nanoTime suffixes give table names that are unlikely to clash with tables left over
		// from earlier runs.
		String p = "ump" + System.nanoTime(), c = "umc" + System.nanoTime();
		String[] address = System.getProperty("t3.test.postgres", "127.0.0.1:5432").split(":");
		PostgresConnector pg = PostgresConnector.createPostgres();
		try (Database db = pg.connect(new ConnectionManager(pg, address[0], Integer.parseInt(address[1]), "postgres", "", "test"))) {
			db.execute(() -> "CREATE TABLE " + p + " (id INTEGER PRIMARY KEY)");
			// The child has one column per mapped type, a quoted column name that contains a dot,
			// and a foreign key to the parent.
			db.execute(() -> "CREATE TABLE " + c + " (id INTEGER PRIMARY KEY, big BIGINT, d DOUBLE PRECISION, b BOOLEAN,"
					+ " s VARCHAR(20), t TIMESTAMP, bin BYTEA, \"x.y\" INTEGER, pid INTEGER REFERENCES " + p + "(id))");
			try {
				// The identifier comes from the session's own table list, so its catalog and
				// schema match what the database reports.
				TableIdentifier child = db.getTables().stream().filter(t -> t.getName().equals(c)).findFirst().orElseThrow();
				SchemaLoader loader = new SchemaLoader(counting(db));
				QueryTree tree = new QueryTree();
				tree.start(new TableRef(child.getCatalog(), child.getSchema(), child.getTable()));
				UnitMapper.mapUnit(loader, tree);

				// The dotted column becomes the field "x_y", while its value node keeps the real
				// column name and table, as the following assertions show.
				assertEquals(List.of("id", "big", "d", "b", "s", "t", "bin", "x_y", "pid"), tree.getRootObject().getFieldNames());
				List<ValueNode> values = tree.getRootObject().getFields().stream().map(f -> (ValueNode) f.getValue()).collect(toList());
				// TIMESTAMP maps to DATE, BYTEA to BINARY, and both INTEGER columns, including the
				// key column pid, map to INT32.
				assertEquals(List.of(INT32, INT64, DOUBLE, BOOLEAN, STRING, DATE, BINARY, INT32, INT32),
						values.stream().map(ValueNode::getFieldType).collect(toList()));
				assertEquals("x.y", values.get(7).getColumnName());
				assertEquals(c, values.get(7).getColumnRef().getDatasetName());

				// Both ends of the key, as loadMetadata loads them; a second round asks the database nothing.
				List<ForeignKeyRef> keys = loader.getForeignKeys(child);
				// joinPair puts the table holding the key column (the child) first and the
				// referenced parent second.
				assertEquals(List.of(c, p), List.of(UnitMapper.joinPair(keys.get(0)).getFirst().getTable(),
						UnitMapper.joinPair(keys.get(0)).getSecond().getTable()));
				// mapUnit read the schema once and the keys once. The getForeignKeys call just
				// made added nothing, so it came from the cache.
				assertEquals(List.of("getTableSchema", "getForeignKeys"), calls);
				assertTrue(loader.isSchemaLoaded(child) && loader.isForeignKeysLoaded(child));
				// A second mapping round on the same tree is served entirely from the cache: the
				// same list instance comes back and the call count stays at two.
				UnitMapper.addRootFields(loader, tree);
				assertSame(keys, loader.getForeignKeys(child));
				assertEquals(2, calls.size());
				// The second round appends after the nine existing fields, and the repeated "id"
				// is renamed "id_2".
				assertEquals("id_2", tree.getRootObject().getFieldNames().get(9));
			} finally {
				// The child is dropped first, because its foreign key references the parent.
				db.execute(() -> "DROP TABLE " + c);
				db.execute(() -> "DROP TABLE " + p);
			}
		}
	}

	@Test
	void aFailingReadIsReportedAndNotKept() {
		SchemaLoader loader = new SchemaLoader(counting(null));
		TableIdentifier broken = TableIdentifier.of(null, null, "broken");
		// The loader reports the driver's SQLException wrapped in an IllegalStateException.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> loader.loadSchema(broken));
		assertInstanceOf(SQLException.class, e.getCause());
		assertThrows(IllegalStateException.class, () -> loader.getForeignKeys(broken));
		assertFalse(loader.isSchemaLoaded(broken) || loader.isForeignKeysLoaded(broken));
		// Three failed operations produce three recorded calls. Each attempt goes back to the
		// database, and no failure or partial result is kept.
		assertThrows(IllegalStateException.class, () -> loader.loadSchema(broken));
		assertEquals(3, calls.size());
	}
}
