/*
 * Builds a four-table shop on a MySQL-family server and on PostgreSQL, one run per connector from
 * servers(). It maps the shop through a query tree that uses value, object, relation and nested
 * array nodes. The tree is imported through MigrationSource into a MongoStandIn server, and the
 * stored documents are compared. The test also reads previews directly, checks a failing type
 * conversion under both error-handling modes, and reads a chain of relations rooted at items.
 * Table names carry a per-run prefix and are dropped in a finally block.
 */
package t3.utils.querytree;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Projections.excludeId;
import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.document.FieldType.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bson.Document;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import com.mongodb.client.MongoClients;

import t3.sqlnosql.Database;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.connect.AbstractConnector;
import t3.sqlnosql.connect.ConnectorsTest;
import t3.sqlnosql.connect.MysqlConnector;
import t3.sqlnosql.connect.PostgresConnector;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SqlType;
import t3.sqlnosql.schema.Table2;
import t3.stubs.MongoStandIn;
import t3.utils.docs.DocumentRenderer;
import t3.utils.document.FieldType;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;

/**
 * A sample shop in MariaDB and PostgreSQL, items to orders to customers to addresses by their key
 * columns, read through one tree of every node kind.
 */
class MigrationSourceTest {

    @TempDir
    static Path dir;

    /**
     * The prefix is taken from nanoTime modulo one million, so table names differ between runs.
     */
    private final String prefix = "shop" + System.nanoTime() % 1000000 + "_";

    private Database db;

    private StatementBuilder builder;

    private final ImportUnit unit = new ImportUnit();

    static Stream<AbstractConnector> servers() {
        return Stream.of(MysqlConnector.createMysql(), PostgresConnector.createPostgres());
    }

    /**
     * Columns are name:SqlType or name (INTEGER), the first the key; rows are the values in turn.
     */
    private void table(String name, String columns, Object... values) throws Exception {
        // Appending ":INTEGER" before splitting gives a bare name the INTEGER type at c[1], while
        // a typed name keeps its own type there. For example, city:VARCHAR splits to city,
        // VARCHAR, INTEGER, and the last part is ignored.
        var cols = Stream.of(columns.split(" ")).map(c -> (c + ":INTEGER").split(":")).map(c -> new Column(c[0], SqlType.valueOf(c[1]), true, false)).toList();
        // The first column becomes the primary key.
        builder.addTable(new Table2(prefix + name, cols, List.of(cols.get(0))));
        db.execute(builder.createTableSql(prefix + name));
        // The values are cut into rows of the column count. For addresses, with two columns, this
        // gives (1, Paris) and (2, Oslo).
        for(int i = 0; i < values.length; i += cols.size())
            db.execute(builder.insertSql(prefix + name, cols.stream().map(Column::getName).toList()), Arrays.copyOfRange(values, i, i + cols.size()));
    }

    private TableRef ref(String alias, String table) throws Exception {
        // The table is looked up as the database reports it, so the TableRef carries the server's
        // own catalog and schema. The alias is the name the tree uses for it.
        var t = db.getTables().stream().filter(i -> i.getName().equals(prefix + table)).findFirst().orElseThrow();
        return new TableRef(alias, t.getCatalog(), t.getSchema(), t.getName());
    }

    private static ValueNode value(String dataset, String column, FieldType type) {
        return new ValueNode(new ColumnRef(dataset, column), type);
    }

    private static ArrayNode array(TableRef table, String parent, String childColumn, Node content) {
        // The array joins the child table to the parent dataset where the child's childColumn
        // equals the parent's id, giving one element per matching child row.
        var node = new ArrayNode(new DatasetJoin(table, parent, List.of(new JoinCondition("id", childColumn))));
        node.setContent(content);
        return node;
    }

    private void relate(String alias, String table, String parent, String parentColumn) throws Exception {
        // The relation joins the table on the parent's parentColumn matching the table's id, and
        // it is added to the root's context.
        unit.getQueryTree().getRoot().getContext().addRelation(ref(alias, table), parent, List.of(new JoinCondition(parentColumn, "id")));
    }

    private List<Document> read(int rows, int arrays) throws Exception {
        var source = new MigrationSource(db, unit.getQueryTree(), unit.getSchemaModel(), rows, arrays);
        var documents = new ArrayList<Document>();
        for(Document d; (d = source.next()) != null; )
            documents.add(d);
        return documents;
    }

    @ParameterizedTest
    @MethodSource("servers")
    void documentsFollowTheTree(AbstractConnector connector) throws Exception {
        System.setProperty("t3.settings.dir", dir.toString());
        var server = MongoStandIn.start(0);
        var address = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
        try(var session = connector.connect(ConnectorsTest.manager(connector, "test", null)); var client = MongoClients.create(address)) {
          db = session;
          builder = db.getStatementBuilder();
          try {
            // 86400000 ms is one day after the epoch. It is stored as DATETIME and expected back
            // as $date 86400000.
            var day = new Date(86400000);
            table("addresses", "id city:VARCHAR", 1, "Paris", 2, "Oslo");
            // Customer 3 has a null birth date and a null address, and its code x9 is what later
            // fails as Int32.
            table("customers", "id code:VARCHAR born:DATETIME address_id", 1, "12", day, 1, 2, "13", day, 2, 3, "x9", null, null);
            table("orders", "id customer_id total:DOUBLE", 10, 1, 2.5, 11, 1, 4.0, 12, 2, 1.0);
            // Item 101 has a null product, which tests how null array elements are handled.
            table("items", "id order_id product:VARCHAR qty", 100, 10, "pen", 2, 101, 10, null, 1, 102, 11, "ink", 3, 103, 12, "cap", 4);

            var config = new ImportConfig();
            config.setTargetConnection(new ConnectionInfo(UUID.randomUUID(), "stand-in", address));
            // Each import builds a MigrationSource on the live database from the unit's tree and
            // schema model.
            config.setSource((tree, model, rows, arrays) -> new MigrationSource(db, tree, model, rows, arrays));
            unit.setTargetDatabase("shop");
            unit.setTargetCollection("stored");
            config.addUnit(unit);
            var tree = unit.getQueryTree();
            tree.start(ref("c", "customers"));
            relate("a", "addresses", "c", "address_id");
            var root = tree.getRootObject();
            root.addField("id", value("c", "id", INT32));
            root.addField("code", value("c", "code", STRING));
            root.addField("born", value("c", "born", DATE));
            root.addField("city", value("a", "city", UNDEFINED));
            var nested = new ObjectNode();
            nested.addField("city", value("a", "city", STRING));
            root.addField("address", nested);
            var order = new ObjectNode();
            order.addField("total", value("o", "total", UNDEFINED));
            order.addField("products", array(ref("i", "items"), "o", "order_id", value("i", "product", STRING)));
            root.addField("orders", array(ref("o", "orders"), "c", "customer_id", order));
            // This field holds an array of orders per customer, each an array of its items' qty
            // read as DOUBLE, so customer 1 gets [[2.0, 1.0], [3.0]].
            root.addField("qty", array(ref("o", "orders"), "c", "customer_id", array(ref("i", "items"), "o", "order_id", value("i", "qty", DOUBLE))));

            // The first import keeps nulls in stored. The second, with OMIT_FIELD, writes to
            // omitted.
            config.importUnits(config.getUnits());
            unit.getSchemaModel().setNullHandling(NullHandling.OMIT_FIELD);
            unit.setTargetCollection("omitted");
            config.importUnits(config.getUnits());

            var stored = client.getDatabase("shop").getCollection("stored");
            var omitted = client.getDatabase("shop").getCollection("omitted");
            assertEquals(Document.parse("{'id': 1, 'code': '12', 'born': {'$date': 86400000}, 'city': 'Paris', 'address': {'city': 'Paris'}, "
                    + "'orders': [{'total': 2.5, 'products': ['pen', null]}, {'total': 4.0, 'products': ['ink']}], "
                    + "'qty': [[2.0, 1.0], [3.0]]}"), stored.find(eq("id", 1)).projection(excludeId()).first());
            // Customer 3 has no orders, so both arrays are empty, and its null values are kept as
            // fields, including the city inside address.
            assertEquals(Document.parse("{'id': 3, 'code': 'x9', 'born': null, 'city': null, 'address': {'city': null}, 'orders': [], 'qty': []}"),
                    stored.find(eq("id", 3)).projection(excludeId()).first());
            // OMIT_FIELD drops the null fields, even inside the nested object, which leaves
            // address as {}. The empty arrays stay.
            assertEquals(Document.parse("{'id': 3, 'code': 'x9', 'address': {}, 'orders': [], 'qty': []}"),
                    omitted.find(eq("id", 3)).projection(excludeId()).first());
            // The null product is dropped from the array as well, so only pen is left.
            assertEquals(List.of("pen"), omitted.find(eq("id", 1)).first().getList("orders", Document.class).get(0).get("products"));

            // The preview: two documents with arrays of one element, the first as JSON.
            var preview = read(2, 1);
            assertEquals(2, preview.size());
            // Two rows and one array element: customer 1's qty keeps only the first order's first
            // item, 2.0.
            assertEquals(List.of(List.of(2.0)), preview.get(0).get("qty"));
            var json = new DocumentRenderer().getConverter().convert(preview.get(0)).text;
            assertTrue(json.startsWith("{\n  \"id\": 1,\n  \"code\": \"12\",") && json.contains("\"$date\": \"1970-01-02T00:00:00Z\""), json);

            // Customer 3's code is no number: the run ends, or goes on without it.
            ((ValueNode) root.getField("code")).setFieldType(INT32);
            // With the default error handling the read fails, and the message names the dataset
            // and column, the value and the target type. Reading with 0 and -1 returns every
            // customer, as the next assertion shows.
            assertEquals("c.code: x9 cannot be stored as Int32", assertThrows(IllegalArgumentException.class, () -> read(0, -1)).getMessage());
            unit.getSchemaModel().setErrorHandling(ErrorHandling.SKIP_DOCUMENT);
            // The codes 12 and 13 convert to Int32, and customer 3 is skipped.
            assertEquals(List.of(12, 13), read(0, -1).stream().map(d -> d.get("code")).toList());

            // A chain of relations, each from the one before, added last first.
            tree.start(ref("i", "items"));
            relate("a", "addresses", "c", "address_id");
            relate("c", "customers", "o", "customer_id");
            relate("o", "orders", "i", "order_id");
            tree.getRootObject().addField("city", value("a", "city", STRING));
            // Items 100 to 102 belong to orders 10 and 11 of customer 1 in Paris, and item 103
            // belongs to order 12 of customer 2 in Oslo.
            assertEquals(List.of("Paris", "Paris", "Paris", "Oslo"), read(0, -1).stream().map(d -> d.get("city")).toList());
          } finally {
            // Tables are dropped in reverse order of creation, items first.
            for(var t : List.of("items", "orders", "customers", "addresses"))
                db.execute(builder.dropTableSql(prefix + t, true));
          }
        } finally {
            server.shutdownNow();
        }
    }
}
