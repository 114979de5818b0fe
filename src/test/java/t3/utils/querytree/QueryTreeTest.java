/*
 * Tests QueryTree editing: the map round trip and equality, dataset renaming, cascading table
 * removal, join removal, field moves, key marks, and finding joins through TreeQueries and
 * JoinResolver. Each test starts from the tree built in buildAsTheEditorDoes, which has two root
 * relations and an orders array that nests an items array. The orders field keeps that array's
 * join so tests can find or remove it.
 */
package t3.utils.querytree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.TreePaths;
import t3.utils.document.FieldType;
import t3.utils.migration.JoinResolver;

class QueryTreeTest {

    private QueryTree tree;
    /**
     * This is the join of the orders array, which tests compare against by identity.
     */
    private DatasetJoin orders;

    /**
     * customers { name, city (one-to-one addresses), country (one-to-one countries through addresses),
     * orders: [ { total, items: [sku] } ] }
     */
    @BeforeEach
    void buildAsTheEditorDoes() {
        tree = new QueryTree();
        tree.start(new TableRef("shop", "public", "customers"));
        var root = tree.getRootObject();
        root.addField("name", new ValueNode(new ColumnRef("customers", "name"), FieldType.STRING));
        // The root's customers.address_id matches addresses.id. Countries is then joined from
        // addresses, not from customers, so the relations form a chain.
        tree.getRoot().getContext().addRelation(new TableRef("shop", "public", "addresses"), "customers",
                List.of(new JoinCondition("address_id", "id")));
        root.addField("city", new ValueNode(new ColumnRef("addresses", "city"), FieldType.UNDEFINED));
        tree.getRoot().getContext().addRelation(new TableRef("shop", "public", "countries"), "addresses",
                List.of(new JoinCondition("country_code", "code")));
        root.addField("country", new ValueNode(new ColumnRef("countries", "name"), FieldType.STRING));

        // The condition matches the parent's id to the child's customer_id, so each customer gets
        // an array of its orders.
        orders = new DatasetJoin(new TableRef("shop", "public", "orders"), "customers", List.of(new JoinCondition("id", "customer_id")));
        var ordersArray = new ArrayNode(orders);
        var order = new ObjectNode();
        order.addField("total", new ValueNode(new ColumnRef("orders", "total"), FieldType.DOUBLE));
        var items = new ArrayNode(new DatasetJoin(new TableRef("shop", "public", "items"), "orders", List.of(new JoinCondition("id", "order_id"))));
        items.setContent(new ValueNode(new ColumnRef("items", "sku"), FieldType.STRING));
        order.addField("items", items);
        ordersArray.setContent(order);
        root.addField("orders", ordersArray);
    }

    @Test
    void mapRoundTripGivesAnEqualTree() {
        var copy = QueryTree.fromMap(tree.toMap());

        assertEquals(tree, copy);
        // getTables lists the root table, then the relations in the order they were added, then
        // the array tables from outer to inner.
        assertEquals(List.of("customers", "addresses", "countries", "orders", "items"),
                copy.getTables().stream().map(TableRef::getName).toList());

        ((ValueNode) copy.getRootObject().getField("name")).setFieldType(FieldType.INT32);
        // A field's type is part of the tree's equality.
        assertNotEquals(tree, copy);
        // An empty tree, and a tree whose root content was cleared, also round trip to an equal
        // tree.
        assertEquals(new QueryTree(), QueryTree.fromMap(new QueryTree().toMap()));
        tree.getRoot().clearContent();
        assertEquals(tree, QueryTree.fromMap(tree.toMap()));
    }

    @Test
    void renameDatasetFollowsEveryReference() {
        // Renaming reaches the main table, the relation parents, the array join parents and the
        // column refs.
        tree.renameDataset("customers", "c");

        assertEquals("c", tree.getMainTable().getName());
        assertEquals("c", tree.getRoot().getContext().getRelations().get(0).getParentDatasetName());
        assertEquals("c", orders.getParentDataset());
        assertEquals("c", ((ValueNode) tree.getRootObject().getField("name")).getColumnRef().getDatasetName());
        // getLinkedNames lists the root dataset first and then its relations.
        assertEquals(List.of("c", "addresses", "countries"), tree.getRoot().getContext().getLinkedNames());
    }

    @Test
    void removeTableCascadesAndDryRunLeavesTreeAlone() {
        var before = QueryTree.fromMap(tree.toMap());
        var ordersRef = orders.getMainDataset();

        // hasTableDependents only checks for dependents, and the next assertion confirms the tree
        // is left unchanged.
        assertTrue(tree.hasTableDependents(ordersRef));
        assertEquals(before, tree);
        assertFalse(tree.hasTableDependents(new TableRef("shop", "public", "unused")));

        tree.removeTable(ordersRef);
        // the array reading orders loses its content and with it the nested items array
        assertNull(((ArrayNode) tree.getRootObject().getField("orders")).getContent());

        // the countries relation hangs on addresses, so it goes too, and then the field reading it
        tree.removeTable(tree.getRoot().getContext().getRelations().get(0).getDataset());
        assertEquals(List.of("name", "orders"), tree.getRootObject().getFieldNames());
        assertEquals(List.of("addresses"), tree.getRoot().getContext().getRelations().stream()
                .map(r -> r.getDataset().getName()).toList());
    }

    @Test
    void removeJoinDropsItsArrayOrTheWholeTree() {
        // an array after another one that does not hold the join is found too
        var payments = new DatasetJoin(new TableRef("shop", "public", "payments"), "customers", List.of(new JoinCondition("id", "customer_id")));
        tree.getRootObject().addField("payments", new ArrayNode(payments));
        tree.removeJoin(payments);
        // Only the payments field goes; orders, which comes before it, stays.
        assertEquals(List.of("name", "city", "country", "orders"), tree.getRootObject().getFieldNames());

        tree.removeJoin(orders);
        assertEquals(List.of("name", "city", "country"), tree.getRootObject().getFieldNames());

        // and one in an array of arrays of other joins
        var rows = new ArrayNode(new DatasetJoin(new TableRef("shop", "public", "rows"), "customers", List.of()));
        var cells = new ArrayNode(new DatasetJoin(new TableRef("shop", "public", "cells"), "rows", List.of()));
        var values = new ArrayNode(new DatasetJoin(new TableRef("shop", "public", "values"), "cells", List.of()));
        cells.setContent(values);
        rows.setContent(cells);
        tree.getRootObject().addField("rows", rows);
        tree.removeJoin(values.getContext());
        // Removing the innermost join clears the content of the array that holds it, while rows
        // and cells remain.
        assertNull(cells.getContent());

        var root = tree.getRootObject();
        // Removing the root join empties the whole tree. The root object captured before the
        // removal is left with no fields.
        tree.removeJoin(tree.getRoot().getContext());
        assertFalse(tree.hasRoot());
        assertTrue(root.getFields().isEmpty());
    }

    @Test
    void fieldMovesStopAtBothEnds() {
        var root = tree.getRootObject();

        root.removeChild("country");
        // Moving the first field up or the last field down changes nothing.
        tree.moveFieldUp(root, "name");
        tree.moveFieldDown(root, "orders");
        assertEquals(List.of("name", "city", "orders"), root.getFieldNames());

        // Moving name down gives city name orders, and moving orders up then gives city orders
        // name.
        tree.moveFieldDown(root, "name");
        tree.moveFieldUp(root, "orders");
        assertEquals(List.of("city", "orders", "name"), root.getFieldNames());

        // Re-adding the field under a new name renames it in place, keeping its position.
        root.addFieldNamed("orders", "purchases", root.getField("orders"));
        root.addFieldBefore("first", new ValueNode(new ColumnRef("customers", "id"), FieldType.INT32), "city");
        root.addFieldAfter("last", new ValueNode(new ColumnRef("customers", "id"), FieldType.INT32), "name");
        assertEquals(List.of("first", "city", "purchases", "name", "last"), root.getFieldNames());
    }

    @Test
    void keyMarksFollowTheFieldThroughRenamesAndTheMap() {
        var root = tree.getRootObject();
        var order = (ObjectNode) ((ArrayNode) root.getField("orders")).getContent();

        tree.markField(root, "name");
        tree.markField(order, "total");
        // renamed in place, then reconfigured onto another column as the field dialog does
        root.addFieldNamed("name", "fullName", root.getField("name"));
        root.addFieldNamed("fullName", "title", new ValueNode(new ColumnRef("customers", "title"), FieldType.STRING));

        var copy = QueryTree.fromMap(tree.toMap());
        var copyOrder = (ObjectNode) ((ArrayNode) copy.getRootObject().getField("orders")).getContent();
        assertTrue(copy.isMarked(copy.getRootObject(), "title"));
        assertTrue(copy.isMarked(copyOrder, "total"));
        assertFalse(copy.isMarked(copy.getRootObject(), "city"));
        assertEquals(tree, copy);

        copy.unmarkField(copyOrder, "total");
        // Key marks are part of the tree's equality.
        assertNotEquals(tree, copy);
    }

    @Test
    void joinsAreFoundThroughNestedArrays() {
        var queries = new TreeQueries(tree);
        var rootJoin = tree.getRoot().getContext();
        var ordersArray = (ArrayNode) tree.getRootObject().getField("orders");
        var order = (ObjectNode) ordersArray.getContent();
        var items = (ArrayNode) order.getField("items");

        // The orders array node itself belongs to the root join, while its content belongs to
        // orders.
        assertSame(rootJoin, queries.joinOf(tree.getRootObject()));
        assertSame(rootJoin, queries.joinOf(ordersArray));
        assertSame(orders, queries.joinOf(order.getField("total")));
        assertSame(items.getContext(), queries.joinOf(items.getContent()));
        // A node that is not in the tree has no join.
        assertNull(queries.joinOf(new ObjectNode()));
        // datasetsOf gives the root join's own datasets and relations, not the array tables.
        assertEquals(List.of("customers", "addresses", "countries"),
                queries.datasetsOf(rootJoin).stream().map(TableRef::getName).toList());

        var resolver = new JoinResolver(tree);
        // findJoin gives the join that encloses a given join, and the root join has none.
        assertSame(orders, resolver.findJoin(items.getContext()));
        assertNull(resolver.findJoin(rootJoin));
        // The common root of items and orders is orders, and the common root of items and the root
        // join is the root join.
        assertSame(orders, TreePaths.findCommonRoot(List.of(items.getContext(), orders), resolver::findJoin));
        assertSame(rootJoin, TreePaths.findCommonRoot(List.of(items.getContext(), rootJoin), resolver::findJoin));

        // the resolver reads the tree as it is when asked
        tree.removeJoin(orders);
        // After orders is removed, items is no longer found.
        assertNull(resolver.findJoin(items.getContext()));
    }
}
