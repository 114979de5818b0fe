/*
 * Runs one table round trip on every connector variant. Two tables and a foreign key are created
 * through the session's StatementBuilder, rows are inserted and selected, including a date-time
 * with a fraction of a second, and the table list, column metadata and key are read back.
 * Everything is dropped in a finally block. MySQL and PostgreSQL connect to the servers named by
 * system properties, while SQL Server and Oracle keep their databases under a temporary folder set
 * up once before all tests. Further tests check connection errors, converters turning driver
 * date-time values into Instants, and the mapping of JDBC types.
 */
package t3.sqlnosql.connect;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;
import static t3.sqlnosql.schema.SqlType.*;

import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

import t3.sqlnosql.Database;
import t3.sqlnosql.ForeignKeyRef;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.TableInfo;
import t3.sqlnosql.connman.ConnectionManager;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.Table2;

/**
 * MySQL and PostgreSQL sessions run on the real servers (system properties t3.test.mysql and
 * t3.test.postgres, host:port, default 127.0.0.1:3306 and 127.0.0.1:5432); SQL Server and Oracle
 * sessions on the stand-in, whose databases go to a temporary folder.
 */
public class ConnectorsTest {
  
  @TempDir
  static Path standIn;
  
  @BeforeAll
  static void standInDatabases() throws Exception {
    // The property is set before the first connection below is made.
    System.setProperty("t3.sqlstandin.dir", standIn.toString());
    // The stand-in's SQL Server database "test" is a schema; the Oracle login is made by the first connection.
    MssqlConnector mssql = MssqlConnector.createMssql();
    // This connection uses an empty database name, because the "test" schema that later
    // connections ask for does not exist yet.
    try (Database db = mssql.connect(manager(mssql, "", null))) {
      db.execute(() -> "CREATE SCHEMA test");
    }
    OracleConnector oracle = OracleConnector.createOracle();
    oracle.connect(manager(oracle, "test", null)).close();
  }
  
  public static ConnectionManager manager(AbstractConnector c, String database, String password) {
    // An explicit password is always used. Without one, the MySQL and PostgreSQL connectors get an
    // empty password and the others get "pw".
    boolean real = c instanceof MysqlConnector || c instanceof PostgresConnector;
    String[] address = (c instanceof MysqlConnector ? System.getProperty("t3.test.mysql", "127.0.0.1:3306")
        : c instanceof PostgresConnector ? System.getProperty("t3.test.postgres", "127.0.0.1:5432")
        : c instanceof MssqlConnector ? "127.0.0.1:1433" : "127.0.0.1:1521").split(":");
    String user = c instanceof MysqlConnector ? "root" : c instanceof PostgresConnector ? "postgres" : "sa";
    ConnectionManager m = new ConnectionManager(c, address[0], Integer.parseInt(address[1]), user,
        password != null ? password : real ? "" : "pw", database);
    // Every manager gets this service name, whichever connector it is for.
    m.setServiceName("XE");
    return m;
  }
  
  static Stream<AbstractConnector> connectors() {
    // Eight variants, two for each database kind.
    return Stream.of(MysqlConnector.createMysql(), MysqlConnector.createMysql57(), PostgresConnector.createPostgres(),
        PostgresConnector.createPostgres92(), MssqlConnector.createMssql(), MssqlConnector.createMssql2016(),
        OracleConnector.createOracle(), OracleConnector.createOracle12c());
  }
  
  @ParameterizedTest
  @MethodSource("connectors")
  void sessionWritesAndReadsTablesAndMetadata(AbstractConnector connector) throws Exception {
    // The nanoTime suffixes keep the eight parameterized runs, and repeated runs, from colliding
    // on table names.
    String p = "parent" + System.nanoTime(), c = "child" + System.nanoTime(), fkName = c + "_fk";
    Column id = new Column("id", INTEGER, false, false), name = new Column("name", VARCHAR, true, false);
    Column childId = new Column("id", INTEGER, false, false), parentId = new Column("parent_id", INTEGER, false, false),
        created = new Column("created", DATETIME, true, false);
    // The half-second fraction checks that milliseconds survive the round trip.
    Date when = Date.from(Instant.parse("2018-06-15T12:01:50.500Z"));
    
    try (Database db = connector.connect(manager(connector, "test", null))) {
      // The session's dialect must report the same SQL format as the connector that opened it.
      assertEquals(connector.getSqlFormat(), db.getDialect().getSqlFormat());
      StatementBuilder b = db.getStatementBuilder();
      b.addTable(new Table2(p, List.of(id, name), List.of(id)));
      b.addTable(new Table2(c, List.of(childId, parentId, created), List.of(childId)));
      db.execute(b.createTableSql(p));
      db.execute(b.createTableSql(c));
      // The foreign key is added only after both tables exist.
      db.execute(b.addForeignKey(fkName, c, List.of("parent_id"), p, List.of("id")));
      try {
        db.execute(b.insertSql(p, List.of("id", "name")), 1, "a");
        db.execute(b.insertSql(c, List.of("id", "parent_id", "created")), 10, 1, when);
        // Row 11 leaves out "created", so that column is stored as null.
        db.execute(b.insertSql(c, List.of("id", "parent_id")), 11, 1);
        
        // The first list names the columns bound to the parameters 1 and 10 (parent_id and id),
        // and the second names the columns returned. Only row 10 matches.
        List<Object[]> rows = db.select(b.selectSql(c, List.of("parent_id", "id"), List.of("id", "created"), 0), 1, 10);
        assertEquals(1, rows.size());
        assertEquals(10, ((Number) rows.get(0)[0]).intValue());
        // The date-time column comes back as an Instant equal to the Date that was written.
        assertEquals(when.toInstant(), rows.get(0)[1]);
        assertNull(db.select(b.selectSql(c, List.of("id"), List.of("created"), 1), 11).get(0)[0]);
        
        List<TableInfo> tables = db.getTables();
        TableInfo parent = tables.stream().filter(t -> t.getName().equals(p)).findFirst().orElseThrow();
        TableInfo child = tables.stream().filter(t -> t.getName().equals(c)).findFirst().orElseThrow();
        Table2 schema = db.getTableSchema(child);
        assertEquals(List.of("id", "parent_id", "created"), schema.getColumns().stream().map(Column::getName).collect(toList()));
        assertEquals(List.of(INTEGER, INTEGER, DATETIME), schema.getColumns().stream().map(Column::getType).collect(toList()));
        assertEquals(List.of(false, false, true), schema.getColumns().stream().map(Column::isNullable).collect(toList()));
        // The single primary key column is the first column, id.
        assertEquals(List.of(schema.getColumn(0)), schema.getPrimaryKeyColumns());
        
        // The key is found from both of its tables, with the identifiers the table list gives.
        ForeignKeyRef fk = new ForeignKeyRef(fkName, child, List.of("parent_id"), parent, List.of("id"));
        // The expected key is built from TableInfo objects out of getTables, so equality compares
        // identifiers exactly as the table list gives them. The same key must be found from the
        // child and from the parent.
        assertEquals(List.of(fk), db.getForeignKeys(child));
        assertEquals(List.of(fk), db.getForeignKeys(parent));
      } finally {
        // Cleanup goes key, child, parent, because the parent cannot be dropped while the key
        // references it.
        db.execute(b.dropForeignKey(c, fkName));
        db.execute(b.dropTableSql(c, false));
        db.execute(b.dropTableSql(p, false));
      }
    }
  }
  
  @ParameterizedTest
  @CsvSource({ "mysql, nope_db, , Unknown database", "mysql, test, wrong, Access denied", "postgres, nope_db, , does not exist",
      "mssql, nope, , Schema \"nope\" not found", "oracle, test, wrong, Wrong user name or password" })
  void wrongPasswordOrUnknownDatabaseFailsWithTheDriversError(String kind, String database, String password, String message) {
    // All four connectors are built on every run, but only the one for this kind is used.
    AbstractConnector c = Map.of("mysql", MysqlConnector.createMysql(), "postgres", PostgresConnector.createPostgres(),
        "mssql", MssqlConnector.createMssql(), "oracle", OracleConnector.createOracle()).get(kind);
    SQLException e = assertThrows(SQLException.class, () -> c.connect(manager(c, database, password)));
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }
  
  @Test
  void convertersTurnDateTimeValuesIntoInstants() {
    Instant t = Instant.parse("2018-06-15T12:01:50.500Z");
    Timestamp local = Timestamp.valueOf("2018-06-15 12:01:50.5");
    ValueConverter mysql = new MysqlValueConverter(), mssql = new MssqlValueConverter(), oracle = new OracleValueConverter();
    // The MySQL converter must turn the Timestamp built from the wall-clock text into the instant
    // of the same text read as UTC.
    assertEquals(t, mysql.convert(local, DATETIME));
    // java.sql.Date and Time values become Instants at their own epoch milliseconds.
    assertEquals(Instant.ofEpochMilli(5), mysql.convert(new java.sql.Date(5), DATETIME));
    assertEquals(Instant.ofEpochMilli(5), mysql.convert(new java.sql.Time(5), DATETIME));
    assertNull(mysql.convert(null, DATETIME));
    assertEquals(t, mssql.convert("2018-06-15 12:01:50.500", DATETIME));
    assertEquals(local.toInstant(), mssql.convert(local, DATETIME));
    // Text without a fractional time part is not converted and passes through as the same string,
    // for SQL Server here and for Oracle below.
    assertEquals("2018-06-15", mssql.convert("2018-06-15", DATETIME));
    assertEquals(t, oracle.convert("2018-06-15 12:01:50.5", DATETIME));
    // Of ".5123" only the milliseconds count: 512 ms, which is the 500 ms of t plus 12.
    assertEquals(t.plusMillis(12), oracle.convert("2018-06-15 12:01:50.5123", DATETIME));
    assertEquals("2018-06-15 12:01:50", oracle.convert("2018-06-15 12:01:50", DATETIME));
    // Values of other column types stay as they are.
    assertEquals("2018-06-15 12:01:50.500", mssql.convert("2018-06-15 12:01:50.500", VARCHAR));
  }
  
  @Test
  void jdbcTypesMapByNameAndSize() {
    // The type name wins over the JDBC code: an NVARCHAR-coded "datetime2" column maps to
    // DATETIME.
    assertEquals(DATETIME, SqlSession.toSqlType(Types.NVARCHAR, "datetime2", 27, 7));
    // A NUMBER with scale 0 maps by precision: 10 gives INTEGER and 19 gives BIGINT. A nonzero
    // scale gives DOUBLE, as does a numeric with no precision, and uuid becomes VARCHAR.
    assertEquals(INTEGER, SqlSession.toSqlType(Types.NUMERIC, "NUMBER", 10, 0));
    assertEquals(BIGINT, SqlSession.toSqlType(Types.NUMERIC, "NUMBER", 19, 0));
    assertEquals(DOUBLE, SqlSession.toSqlType(Types.NUMERIC, "NUMBER", 10, 2));
    assertEquals(DOUBLE, SqlSession.toSqlType(Types.NUMERIC, "numeric", 0, 0));
    assertEquals(VARCHAR, SqlSession.toSqlType(Types.OTHER, "uuid", 0, 0));
  }
}
