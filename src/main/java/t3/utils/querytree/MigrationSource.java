package t3.utils.querytree;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.Database;
import t3.sqlnosql.TableIdentifier;
import t3.sqlnosql.schema.Column;
import t3.sqlnosql.schema.SchemaModel;
import t3.sqlnosql.schema.Table2;
import t3.utils.document.FieldType;
import t3.utils.export.options.ErrorHandling;
import t3.utils.export.options.NullHandling;
import t3.utils.migration.document.runner.DocumentCursor;

/**
 * The documents of a QueryTree read from a SQL session: one per row of the root dataset. Each
 * dataset row is looked up by the equality of its join columns with its parent's row, through the
 * session's statement builder with the parent's values as parameters. The constructor does no
 * work, as the preview makes it on the UI thread; the queries run in next().
 */
public class MigrationSource implements DocumentCursor {

    private final Database database;

    private final QueryTree tree;

    private final SchemaModel schemaModel;

    private final int rowLimit;

    private final int arrayLengthLimit;

    /**
     * The schema of each physical table read, fetched once.
     */
    private final Map<TableIdentifier, Table2> tables = new HashMap<>();

    private Iterator<Map<String, Object>> rootRows;

    /**
     * @param rowLimit the most documents, 0 or less for all
     * @param arrayLengthLimit the most elements of each array, -1 for all
     */
    public MigrationSource(Database database, QueryTree tree, SchemaModel schemaModel, int rowLimit, int arrayLengthLimit) {
        this.database = database;
        this.tree = tree;
        this.schemaModel = schemaModel;
        this.rowLimit = rowLimit;
        this.arrayLengthLimit = arrayLengthLimit;
    }

    @Override
    public Document next() throws Exception {
        if(rootRows == null)
            rootRows = rows(tree.getMainTable(), List.of(), null, rowLimit).iterator();

        while(rootRows.hasNext()) {
            // The rows in reach of a node, by dataset name.
            var scope = new HashMap<String, Map<String, Object>>();
            scope.put(tree.getMainTable().getName(), rootRows.next());
            try {
                relate(tree.getRoot().getContext(), scope);
                return (Document) build(tree.getRootObject(), scope);
            } catch(Exception e) {
                if(schemaModel.getErrorHandling() == ErrorHandling.ABORT)
                    throw e;
                Logger.warn("Document skipped: {}", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Adds the row of each one-to-one relation of the context, once the row of its parent dataset
     * is known; a relation without a matching row has a null row.
     */
    private void relate(DatasetJoin context, Map<String, Map<String, Object>> scope) throws SQLException {
        var relations = context.getRelations();
        for(int pass = 0; pass < relations.size(); pass++) {
            for(var relation : relations) {
                var name = relation.getDataset().getName();
                if(!scope.containsKey(name) && scope.containsKey(relation.getParentDatasetName())) {
                    var rows = rows(relation.getDataset(), relation.getJoinConditions(), scope.get(relation.getParentDatasetName()), 1);
                    scope.put(name, rows.isEmpty() ? null : rows.get(0));
                }
            }
        }
    }

    private Object build(Node node, Map<String, Map<String, Object>> scope) throws SQLException {
        if(node instanceof ValueNode)
            return value((ValueNode) node, scope.get(((ValueNode) node).getColumnRef().getDatasetName()));
        if(node instanceof ArrayNode)
            return array((ArrayNode) node, scope);

        var document = new Document();
        for(var field : ((ObjectNode) node).getFields()) {
            var value = build(field.getValue(), scope);
            if(value != null || schemaModel.getNullHandling() == NullHandling.STORE_NULL)
                document.put(field.getKey(), value);
        }
        return document;
    }

    /**
     * The content made of each row of the array's dataset that matches its parent's row.
     */
    private List<Object> array(ArrayNode node, Map<String, Map<String, Object>> scope) throws SQLException {
        var context = node.getContext();
        var elements = new ArrayList<>();
        if(arrayLengthLimit == 0 || node.getContent() == null)
            return elements;

        var conditions = context.getJoinConditions() == null ? List.<JoinCondition>of() : context.getJoinConditions();
        for(var row : rows(context.getMainDataset(), conditions, scope.get(context.getParentDataset()), Math.max(arrayLengthLimit, 0))) {
            var inner = new HashMap<>(scope);
            inner.put(context.getMainDataset().getName(), row);
            relate(context, inner);
            var element = build(node.getContent(), inner);
            if(element != null || schemaModel.getNullHandling() == NullHandling.STORE_NULL)
                elements.add(element);
        }
        return elements;
    }

    private static Object value(ValueNode node, Map<String, Object> row) {
        var value = row == null ? null : row.get(node.getColumnName());
        try {
            return value == null ? null : convert(value, node.getFieldType());
        } catch(RuntimeException e) {
            throw new IllegalArgumentException(String.format("%s.%s: %s cannot be stored as %s",
                    node.getColumnRef().getDatasetName(), node.getColumnName(), value, node.getFieldType()), e);
        }
    }

    /**
     * The rows of the table whose child columns equal the parent row's columns, as column name to
     * value; none where the parent row or one of its values is missing.
     */
    private List<Map<String, Object>> rows(TableRef table, List<JoinCondition> conditions, Map<String, Object> parent, int maxRows) throws SQLException {
        var parameters = conditions.stream().map(c -> parent == null ? null : parent.get(c.getParentTableColumn())).toArray();
        if(Arrays.asList(parameters).contains(null))
            return List.of();

        var id = table.toIdentifier();
        if(!tables.containsKey(id))
            tables.put(id, database.getTableSchema(id));
        var builder = database.getStatementBuilder();
        builder.setNamespace(table.getCatalog(), table.getSchema());
        builder.addTable(tables.get(id));

        var columns = tables.get(id).getColumns().stream().map(Column::getName).collect(Collectors.toList());
        var query = builder.selectSql(table.getTableName(),
                conditions.stream().map(JoinCondition::getChildTableColumn).collect(Collectors.toList()), columns, maxRows);

        var rows = new ArrayList<Map<String, Object>>();
        for(var values : database.select(query, parameters)) {
            var row = new HashMap<String, Object>();
            for(int i = 0; i < columns.size(); i++)
                row.put(columns.get(i), values[i]);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The value as the field type says; UNDEFINED keeps its own type, with instants as dates.
     */
    static Object convert(Object value, FieldType type) {
        switch(type) {
            case STRING:
                return value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value.toString();
            case INT32:
                return decimal(value).intValueExact();
            case INT64:
                return decimal(value).longValueExact();
            case DOUBLE:
                return value instanceof Number ? ((Number) value).doubleValue() : decimal(value).doubleValue();
            case DECIMAL128:
                return new Decimal128(decimal(value));
            case BOOLEAN:
                if(value instanceof Boolean || value instanceof String && ((String) value).matches("(?i)true|false"))
                    return Boolean.valueOf(value.toString());
                return decimal(value).signum() != 0;
            case DATE:
                return value instanceof String ? date((String) value) : value instanceof Number ? new Date(((Number) value).longValue()) : (Date) natural(value);
            case BINARY:
                return value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
            default:
                return natural(value);
        }
    }

    private static Object natural(Object value) {
        if(value instanceof Instant)
            return Date.from((Instant) value);
        if(value instanceof BigInteger)
            return new BigDecimal((BigInteger) value);
        if(value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof Date || value instanceof byte[])
            return value;
        return value.toString();
    }

    private static BigDecimal decimal(Object value) {
        if(value instanceof Boolean)
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        if(value instanceof Number || value instanceof String)
            return new BigDecimal(value.toString().trim());
        throw new IllegalArgumentException("not a number");
    }

    /**
     * A date, a date and time, or an instant, in UTC where it has no offset.
     */
    private static Date date(String text) {
        var iso = text.trim().replace(' ', 'T');
        if(iso.length() == 10)
            return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant());
        try {
            return Date.from(Instant.parse(iso));
        } catch(DateTimeParseException e) {
            return Date.from(LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC));
        }
    }
}
