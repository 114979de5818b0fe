/*
 * Tests ImportConfig and ImportUnit: independent copies and their maps, moving units, validation
 * messages, the unit limit without an enterprise licence, and imports into a MongoStandIn server.
 * The config helper builds every unit the same way, so each test changes only what it checks. The
 * import test plugs in a lambda source that yields one document per entry of a names list and
 * records the row and array limits it is given. Several steps of that test reuse the same unit and
 * collection, so each step depends on what the step before it left behind.
 */
package t3.utils.querytree;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClients;

import t3.stubs.MongoStandIn;
import t3.utils.LicenseSupport;
import t3.utils.document.FieldType;
import t3.utils.export.InsertionMode;
import t3.utils.export.KeyPolicy;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;

class ImportConfigTest {

    @TempDir
    Path dir;

    /**
     * A config with one unit per table, each as the tab creates it: target database, the table
     * name as collection, the table as root with its id column.
     */
    private static ImportConfig config(String... tables) {
        var config = new ImportConfig();
        // Every config gets a target connection, so an unedited config validates with no errors.
        config.setTargetConnection(new ConnectionInfo(UUID.randomUUID(), "local", "mongodb://127.0.0.1:27017"));
        for(var table : tables) {
            var unit = new ImportUnit();
            unit.setTargetDatabase("shop");
            unit.setTargetCollection(table);
            unit.getQueryTree().start(new TableRef("shop", "public", table));
            unit.getQueryTree().getRootObject().addField("id", new ValueNode(new ColumnRef(table, "id"), FieldType.INT32));
            config.addUnit(unit);
        }
        return config;
    }

    private static ImportUnit first(ImportConfig config) {
        return config.getUnits().get(0);
    }

    private static String order(ImportConfig config) {
        return config.getUnits().stream().map(ImportUnit::getTargetCollection).collect(Collectors.joining(" "));
    }

    @Test
    void copyIsIndependentAndItsMapShowsEveryEdit() {
        var original = config("customers", "orders");
        var tree = first(original).getQueryTree();
        tree.markField(tree.getRootObject(), "id");
        // The id field is marked as a key before saving, so that unmarking it later counts as a
        // visible edit.
        var saved = original.toMap();

        // Each edit changes one setting that toMap must carry. removeUnit and moveUnitsBefore rely
        // on the second unit the helper adds.
        List<Consumer<ImportConfig>> edits = List.of(
                c -> c.setSourceId(UUID.randomUUID()),
                c -> c.setTargetConnection(null),
                c -> c.addUnit(new ImportUnit()),
                c -> c.removeUnit(c.getUnits().get(1)),
                c -> c.moveUnitsBefore(List.of(c.getUnits().get(1)), first(c)),
                c -> first(c).setTargetDatabase("other"),
                c -> first(c).setTargetCollection("other"),
                c -> first(c).setInsertionMode(InsertionMode.UPSERT),
                c -> first(c).setKeyPolicy(KeyPolicy.KEY_FIELDS),
                c -> first(c).setArrayLimit(5),
                c -> first(c).setIncluded(false),
                c -> first(c).getSchemaModel().setNullHandling(NullHandling.OMIT_FIELD),
                c -> first(c).getSchemaModel().setErrorHandling(ErrorHandling.SKIP_DOCUMENT),
                c -> first(c).getQueryTree().unmarkField(first(c).getQueryTree().getRootObject(), "id"),
                c -> first(c).getQueryTree().renameDataset("customers", "c"));

        // For every edit, a fresh copy must map equal to the original, differ after the edit, and
        // leave the original's map untouched. This shows that the copy shares no mutable state
        // with the original in its units, schema model or query tree.
        for(var edit : edits) {
            var copy = original.copy();
            assertEquals(saved, copy.toMap());
            edit.accept(copy);
            assertNotEquals(saved, copy.toMap());
            assertEquals(saved, original.toMap());
        }
    }

    @Test
    void movedUnitsKeepTheirOrderNextToTheTarget() {
        var config = config("a", "b", "c", "d", "e");
        // The list holds the starting instances, so the indices below always mean the original
        // order a b c d e, not the current order.
        var units = new ArrayList<>(config.getUnits());

        // The moved units keep their config order, not their argument order. Taking a and d out
        // leaves b c e, and inserting them after c gives b c a d e.
        config.moveUnitsAfter(List.of(units.get(3), units.get(0)), units.get(2));
        assertEquals("b c a d e", order(config));
        // Taking b and e out of b c a d e leaves c a d, and inserting them before c in config
        // order gives b e c a d.
        config.moveUnitsBefore(List.of(units.get(4), units.get(1)), units.get(2));
        assertEquals("b e c a d", order(config));
        config.moveUnitsAfter(List.of(units.get(2)), units.get(3));
        assertEquals("b e a d c", order(config));
    }

    @Test
    void validationReportsEachProblemOfTheUnitsAsked() {
        var config = config("customers", "orders");
        // A fresh config has no problems.
        assertEquals(List.of(), config.validate(config.getAllUnits()));

        config.setTargetConnection(null);
        first(config).getQueryTree().clear();
        var orders = config.getUnits().get(1);
        orders.setTargetDatabase(null);
        orders.setTargetCollection("system.$x");

        // Config-level errors come first, then each unit in turn. Customers has lost its root, and
        // orders gives one database error and two collection errors for system.$x.
        var errors = config.validate(config.getUnits());
        assertEquals(List.of("No target connection", "No root dataset", "Invalid target database",
                "Invalid target collection", "Invalid target collection"),
                errors.stream().map(e -> e.title).collect(Collectors.toList()));
        // The description names the unit by its 1-based position and by its root table as
        // database.schema.table. Index 2 is the first error of orders.
        assertEquals("Import unit 2 (shop.public.orders): The database name must not be empty.", errors.get(2).description);

        orders.setIncluded(false);
        // With orders excluded, only the connection error and the customers error remain from
        // getAllUnits: 2 of the 5.
        assertEquals(2, config.validate(config.getAllUnits()).size());
    }

    @Test
    void unitsAreLimitedWithoutAnEnterpriseLicence() {
        // Pointing the settings directory at the temp directory starts the test with no stored
        // licence. A confirmed non-commercial licence still leaves units limited.
        System.setProperty("t3.settings.dir", dir.toString());
        assertTrue(ImportConfig.isUnitLimited());

        LicenseSupport.confirmNonCommercialUse();
        assertTrue(LicenseSupport.hasNonCommercialLicense());
        assertTrue(ImportConfig.isUnitLimited());
    }

    @Test
    void importWritesEachDocumentAsTheUnitSays() throws Exception {
        System.setProperty("t3.settings.dir", dir.toString());
        var server = MongoStandIn.start(0);
        var address = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
        var config = config("customers");
        config.setTargetConnection(new ConnectionInfo(UUID.randomUUID(), "stand-in", address));
        var unit = first(config);
        var tree = unit.getQueryTree();
        tree.getRootObject().addField("name", new ValueNode(new ColumnRef("customers", "name"), FieldType.STRING));
        var names = new ArrayList<>(List.of("Ann", "Bob"));
        var limits = new ArrayList<Integer>();
        // The source records the rows and arrays limits it receives. It gives documents with id
        // counting from 1 and a name, then null. The iterator is made on each call, so every
        // import reads the names list as it is at that moment.
        config.setSource((t, model, rows, arrays) -> {
            limits.addAll(List.of(rows, arrays));
            var it = names.iterator();
            int[] id = {0};
            return () -> it.hasNext() ? new Document("id", ++id[0]).append("name", it.next()) : null;
        });

        try(var client = MongoClients.create(address)) {
            var customers = client.getDatabase("shop").getCollection("customers");
            config.importUnits(config.getUnits());
            assertEquals(2, customers.countDocuments());
            // The unit limit arrives as the row limit, and the unit's default array limit arrives
            // as -1.
            assertEquals(List.of(ImportConfig.UNIT_LIMIT, -1), limits);

            customers.drop();
            unit.setKeyPolicy(KeyPolicy.KEY_FIELDS);
            tree.markField(tree.getRootObject(), "id");
            // With KEY_FIELDS and id marked, the first import after the drop writes ids 1 and 2.
            // Repeating it collides on those keys, and the message is prefixed with the unit's
            // position and root table.
            config.importUnits(config.getUnits());
            var e = assertThrows(Exception.class, () -> config.importUnits(config.getUnits()));
            assertTrue(e.getMessage().startsWith("Import unit 1 (shop.public.customers): "), e.getMessage());

            // The names are now Ann, Bea and Cid. With SKIP_DOCUMENT the clashing ids 1 and 2 are
            // skipped and only 3 is added, so _id 2 still holds Bob.
            names.set(1, "Bea");
            names.add("Cid");
            unit.getSchemaModel().setErrorHandling(ErrorHandling.SKIP_DOCUMENT);
            config.importUnits(config.getUnits());
            assertEquals(List.of(1, 2, 3), customers.distinct("_id", Integer.class).into(new ArrayList<>()));
            assertEquals("Bob", customers.find(new Document("_id", 2)).first().get("name"));

            // With UPSERT the clashing keys are replaced: the count stays at 3, and _id 2 now
            // holds Bea.
            unit.setInsertionMode(InsertionMode.UPSERT);
            config.importUnits(config.getUnits());
            assertEquals(3, customers.countDocuments());
            assertEquals("Bea", customers.find(new Document("_id", 2)).first().get("name"));

            // Marking name as well makes the key a document of both fields, so _id becomes {id,
            // name}. The array limit of 3 is passed to the source as its arrays argument.
            tree.markField(tree.getRootObject(), "name");
            unit.setArrayLimit(3);
            unit.setTargetCollection("pairs");
            config.importUnits(config.getUnits());
            assertEquals(new Document("id", 1).append("name", "Ann"), client.getDatabase("shop").getCollection("pairs").find().first().get("_id"));
            assertEquals(3, limits.get(limits.size() - 1));

            // The list now has far more names than the limit, yet with generated keys only
            // UNIT_LIMIT documents reach the many collection.
            names.addAll(java.util.Collections.nCopies(1100, "Dan"));
            unit.setKeyPolicy(KeyPolicy.GENERATED);
            unit.setTargetCollection("many");
            config.importUnits(config.getUnits());
            assertEquals(ImportConfig.UNIT_LIMIT, client.getDatabase("shop").getCollection("many").countDocuments());
        } finally {
            server.shutdownNow();
        }
    }
}
