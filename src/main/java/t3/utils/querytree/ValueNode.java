package t3.utils.querytree;

import java.util.Map;

import t3.utils.document.FieldType;

/**
 * Represents a concrete value fetched from a table
 */
public class ValueNode extends Node {

    private ColumnRef columnRef;

    /**
     * The field type of this node
     */
    private FieldType fieldType;

    public ValueNode(ColumnRef reference, FieldType fieldType) {
        this.columnRef = reference;
        this.fieldType = fieldType;
    }

    /**
     * @return The column this value is read from
     */
    public ColumnRef getColumnRef() {
        return columnRef;
    }

    public String getColumnName() {
        return columnRef.getColumn();
    }

    /**
     * Returns the preferred type of this node, this is the field type
     * in which the value inside this node should be stored in MongoDb
     * @return The preferred field type
     */
    public FieldType getFieldType() {
        return fieldType;
    }

    public void setColumnRef(ColumnRef colRef) {
        this.columnRef = colRef;
    }

    public void setFieldType(FieldType type) {
        this.fieldType = type;
    }

    /**
     * The type is stored by enum constant name and read back with valueOf, so renaming a FieldType
     * constant breaks saved trees.
     */
    @Override
    protected void fillMap(Map map) {
        map.put("column", columnRef.toMap());
        map.put("mongoPreferredType", fieldType.name());
    }

    /**
     * An unknown type name throws IllegalArgumentException, and a missing one throws
     * NullPointerException.
     */
    static ValueNode fromMap(Map map) {
        return new ValueNode(ColumnRef.fromMap((Map)map.get("column")), FieldType.valueOf((String)map.get("mongoPreferredType")));
    }
}
