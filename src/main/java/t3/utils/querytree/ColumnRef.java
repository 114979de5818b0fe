package t3.utils.querytree;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A reference to a column of a database this class specifies both the parent table and the
 * columns
 */
public class ColumnRef {

    /**
     * Not final, because dataset renames update it in place. It is part of equals and hashCode, so
     * a reference must not be renamed while it sits in a hash-based collection.
     */
    private String datasetName;
    private final String column;

    /**
     * Creates new column reference
     * @param datasetName The name of the dataset
     * @param column The column name
     */
    public ColumnRef(String datasetName, String column) {
        this.datasetName = datasetName;
        this.column = column;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getColumn() {
        return column;
    }

    Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("datasetName", datasetName);
        map.put("column", column);

        return map;
    }

    /**
     * Missing keys yield null fields rather than an error.
     */
    static ColumnRef fromMap(Map map) {
        return new ColumnRef((String)map.get("datasetName"),
                (String)map.get("column"));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        ColumnRef that = (ColumnRef) o;

        return new EqualsBuilder()
                .append(datasetName, that.datasetName)
                .append(column, that.column)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(datasetName)
                .append(column)
                .toHashCode();
    }
}
