/*
 * Holds one pair of column names that links a parent dataset to a child dataset in a join. toMap
 * and fromMap convert it to and from a plain map keyed parentTableColumn and childTableColumn.
 * equals and hashCode use only these two columns, so conditions compare by value inside the
 * condition lists of joins and relations.
 */
package t3.utils.querytree;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A condition on a join
 * with this condition only joins between fields are allowed, that is
 * FIELD OP FIELD
 *
 */
public class JoinCondition {

    private String parentTableColumn;

    private String childTableColumn;

    /**
     * Constructs a new condition
     * @param leftColumn The column of the parent table
     * @param rightColumn The column of the child table
     */
    public JoinCondition(String leftColumn, String rightColumn) {
        // The left argument always becomes the parent column and the right argument the child
        // column, and fromMap passes its values in this same order.
        this.parentTableColumn = leftColumn;
        this.childTableColumn = rightColumn;
    }

    public String getParentTableColumn() {
        return parentTableColumn;
    }

    public void setParentTableColumn(String parentTableColumn) {
        this.parentTableColumn = parentTableColumn;
    }

    public String getChildTableColumn() {
        return childTableColumn;
    }

    public void setChildTableColumn(String childTableColumn) {
        this.childTableColumn = childTableColumn;
    }

    Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("parentTableColumn", parentTableColumn);
        map.put("childTableColumn", childTableColumn);

        return map;
    }

    static JoinCondition fromMap(Map map) {
        // A key missing from the map gives a null column rather than an error.
        return new JoinCondition((String)map.get("parentTableColumn"),
                (String)map.get("childTableColumn"));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        JoinCondition that = (JoinCondition) o;

        // Conditions with the same parent and child columns are equal, including when both hold
        // null in the same place.
        return new EqualsBuilder()
                .append(parentTableColumn, that.parentTableColumn)
                .append(childTableColumn, that.childTableColumn)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(parentTableColumn)
                .append(childTableColumn)
                .toHashCode();
    }
}
