/*
 * Identifies a database table by catalog, schema and table name, plus a name used for it inside
 * the tree, and that name is the only mutable field. Value nodes and join parents refer to a table
 * by this name, not by tableName. toMap and fromMap use one key per field, and equality covers all
 * four fields.
 */
package t3.utils.querytree;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.sqlnosql.SchemaQualifier;
import t3.sqlnosql.TableIdentifier;

public class TableRef {

    private String name;

    private final String catalog;

    private final String schema;

    private final String tableName;

    public TableRef(String name, String catalog, String schema, String tableName) {
        this.name = name;
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
    }

    public TableRef(String catalog, String schema, String tableName) {
        // Without a separate name, the table name is used as the name, so ("c", "s", "orders")
        // gives the name "orders".
        this(tableName, catalog, schema, tableName);
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        // Renaming changes equals and hashCode, so a TableRef should not be renamed while it is a
        // key in a hash-based collection.
        name = n;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public TableIdentifier toIdentifier() {
        return new TableIdentifier(catalog, schema, tableName);
    }

    public String getQualifiedName() {
        // Joins whatever SchemaQualifier.qualify builds from catalog and schema to the table name
        // with a dot. The tree name plays no part.
        return String.format("%s.%s", SchemaQualifier.qualify(catalog, schema), tableName);
    }

    Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("name", name);
        map.put("catalog", catalog);
        map.put("schema", schema);
        map.put("tableName", tableName);

        return map;
    }

    static TableRef fromMap(Map map) {
        return new TableRef((String)map.get("name"),
                (String)map.get("catalog"),
                (String)map.get("schema"),
                (String)map.get("tableName"));
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        TableRef that = (TableRef) o;

        // Two refs to the same table under different names are not equal.
        return new EqualsBuilder()
                .append(name, that.name)
                .append(catalog, that.catalog)
                .append(schema, that.schema)
                .append(tableName, that.tableName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(name)
                .append(catalog)
                .append(schema)
                .append(tableName)
                .toHashCode();
    }

}
