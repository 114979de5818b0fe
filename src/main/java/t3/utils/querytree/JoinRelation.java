package t3.utils.querytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a one to one relationship between a dataset and another dataset,
 * together with the join conditions that hold between them
 */
public class JoinRelation {

    /**
     * The other dataset that is being joined
     */
    TableRef dataset;

    /**
     * The name of the dataset to which this one is connected
     */
    private String parentDatasetName;

    /**
     * The conditions between both datasets, for each pair there is a condition
     */
    private List<JoinCondition> joinConditions;

    /**
     * Constructs a new dataset join
     * @param otherDataset The dataset used in this join
     * @param parentDatasetName The name  dataset of the main dataset
     *              this one is connected to
     * @param joinConditions The join conditions that hold between this one and the other dataset
     */
    public JoinRelation(TableRef otherDataset, String parentDatasetName, List<JoinCondition> joinConditions) {
        // The given list is kept as is, unlike setJoinConditions, which copies it.
        this.dataset = otherDataset;
        this.parentDatasetName = parentDatasetName;
        this.joinConditions = joinConditions;
    }

    /**
     * Returns the other dataset to which this one is connected
     * @return The other dataset
     */
    public TableRef getDataset() {
        return dataset;
    }

    /**
     * Returns the name of the parent dataset
     * @return The name of the parent dataset
     */
    public String getParentDatasetName() {
        return parentDatasetName;
    }

    /**
     * Gets the collection of join conditions between both datasets
     * @return All join conditions, in order
     */
    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    /**
     * Changes the other dataset to another dataset
     * @param other The new other dataset
     */
    public void setDataset(TableRef other) {
        this.dataset = other;
    }

    /**
     * Sets the name of the parent dataset
     * @param name The new name of the parent dataset
     */
    public void setParentDatasetName(String name) {
        this.parentDatasetName = name;
    }

    /**
     * Sets the join conditions of this one to the other one
     * @param joinConditions The new conditions
     */
    public void setJoinConditions(List<JoinCondition> joinConditions) {
        // Copied, so later changes to the caller's list do not reach this relation. A null
        // argument fails here.
        this.joinConditions = new ArrayList<>(joinConditions);
    }

    /**
     * joinConditions must be non-null here. Unlike DatasetJoin, a relation always stores a list.
     */
    final Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("dataset", dataset.toMap());
        map.put("parentDatasetName", parentDatasetName);

        var conditions = joinConditions.stream().map(j -> j.toMap()).collect(Collectors.toList());

        map.put("joinConditions", conditions);

        return map;
    }

    static JoinRelation fromMap(Map map) {
        var dataset = TableRef.fromMap((Map)map.get("dataset"));
        var parentDsName = (String)map.get("parentDatasetName");

        var joinCondsList = (List<Map>)map.get("joinConditions");

        // A missing joinConditions entry fails here.
        List<JoinCondition> joinConds = joinCondsList.stream().map(j -> JoinCondition.fromMap(j)).collect(Collectors.toList());

        return new JoinRelation(dataset, parentDsName, joinConds);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        JoinRelation that = (JoinRelation) o;

        // Equality covers the dataset including its mutable name, the parent name and the order of
        // conditions. Renaming a dataset therefore changes both equality and hash, which
        // List.remove in NodeRemover depends on.
        return new EqualsBuilder()
                .append(dataset, that.dataset)
                .append(parentDatasetName, that.parentDatasetName)
                .append(joinConditions, that.joinConditions)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(dataset)
                .append(parentDatasetName)
                .append(joinConditions)
                .toHashCode();
    }
}
