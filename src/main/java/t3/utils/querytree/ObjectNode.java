package t3.utils.querytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * A MongoDB object node, this represents an object
 * containing multiple fields, this is an invisible
 * node, e.g. it does not influence the hierarchical
 * tree in any way.
 *
 */
public class ObjectNode extends Node {

    /**
     * Keeps insertion order, which document field order, serialization and equality all rely on.
     */
    private final OrderedFields fields = new OrderedFields();

    public ObjectNode() {
    }

    public void addField(String name, Node value) {
        fields.add(name, value);
    }

    /**
     * Adds a new field on the same level after a target field
     * @param name The new name of the field
     * @param value The value of this field
     * @param afterField The field to add after
     */
    public void addFieldAfter(String name, Node value, String afterField) {
        fields.addAfter(name, value, afterField);
    }

    /**
     * Adds a new field on the same level before a target field
     * @param name The new name of the field
     * @param value The value of this field
     * @param beforeField The field to add before
     */
    public void addFieldBefore(String name, Node value, String beforeField) {
        fields.addBefore(name, value, beforeField);
    }

    /**
     * Adds a new field, in a new name, this allows one to make a clone
     * of a field
     * @param field The field to clone
     * @param newFieldName The new name of the cloned field
     */
    public void addFieldNamed(String field, String newFieldName, Node toClone) {
        // The value takes over the key mark of the field it replaces.
        if(hasField(field))
            toClone.key = getField(field).key;

        fields.addCopy(field, newFieldName, toClone);
    }

    /**
     * Package-private because QueryTree.clear uses it to empty the root object.
     */
    void clearFields() {
        fields.clear();
    }

    /**
     * Returns all the fields in the order of which they were added.
     *
     * A field entry is the name and value pair. This is returned instead
     * of a map as the keys need to have as order.
     *
     * @return The field entries, in order
     */
    public List<Pair<String,Node>> getFields() {
        return fields.entries();
    }

    /**
     * Names only, in field order, as a fresh list on each call.
     */
    public List<String> getFieldNames() {
        return fields.entries().stream()
                .map(Pair::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Swaps the field with the previous one. Does nothing for the first field or an unknown name.
     */
    void moveFieldUp(String field) {
        int i = indexOfField(field);

        if(i > 0) {
            fields.move(i, i - 1);
        }
    }

    void moveFieldDown(String field) {
        int i = indexOfField(field);

        if(i >= 0 && i < fields.size() - 1) {
            fields.move(i, i + 1);
        }
    }

    /**
     * Removes a child from the object node, this is done by the
     * name that was given when the field was added.
     *
     * @param field The field name
     */
    public void removeChild(String field) {
        fields.remove(field);
    }

    /**
     * Returns -1 when the field is absent. The name must not be null.
     */
    private int indexOfField(String field) {
        var entries = fields.entries();

        for(int i = 0; i < entries.size(); i++) {
            if(field.equals(entries.get(i).getFirst()))
                return i;
        }

        return -1;
    }

    /**
     * Checks if the object has a field with a specific name
     * @param field The name of the field
     * @return True if the field exists, false otherwise
     */
    public boolean hasField(String field) {
        return fields.contains(field);
    }

    /**
     * Returns a field by name, check its existence first
     * @param field The name of the field
     * @return The value of the field
     */
    public Node getField(String field) {
        return fields.getEntry(field).getValue();
    }

    @Override
    protected void fillMap(Map map) {
        // Fields are written as a list of name/value maps rather than a single map, so their order
        // is kept.
        var fieldsList = new ArrayList<Map<String, Object>>();

        for(var entry : fields.entries()) {
            var fieldEntry = new HashMap<String, Object>();

            fieldEntry.put("name", entry.getFirst());

            fieldEntry.put("value", entry.getSecond().toMap());

            // Only marked fields carry the entry, so maps of unmarked trees stay as they were.
            if(entry.getSecond().key)
                fieldEntry.put("key", true);

            fieldsList.add(fieldEntry);
        }

        map.put("fields", fieldsList);
    }

    /**
     * Re-adds fields in stored order. The fields list must be present.
     */
    static ObjectNode fromMap(Map map) {
        var onode = new ObjectNode();

        var fieldsList = (List<Map>)map.get("fields");

        for(var field : fieldsList) {
            var value = Node.fromMap((Map)field.get("value"));

            value.key = Boolean.TRUE.equals(field.get("key"));
            onode.addField((String)field.get("name"), value);
        }

        return onode;
    }
}
