package t3.utils.querytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import t3.utils.GraphClosure;

/**
 * An object representing the context of a
 * dataset in the hierarchical tree. This object
 * holds all one to one relationships
 * of this dataset.
 *
 */
public class DatasetJoin {

    /**
     * The main dataset of this context
     */
    final TableRef mainDataset;

    /**
     * All one to one relationship that will be done with this dataset in order
     * to produce the result of this dataset
     */
    List<JoinRelation> oneToOneRelations = new ArrayList<>();

    /**
     * The parent dataset this one is linked to, this can be null if no parent exists.
     */
    String parentDataset;

    /**
     * If not null, a collection of connections with the parent dataset
     */
    List<JoinCondition> joinConditions;

    /**
     *
     * @param mainDataset The dataset under this join context
     */
    DatasetJoin(TableRef mainDataset) {
        // Used for the root context: no parent dataset and no join conditions.
        this(mainDataset, null, null);
    }

    /**
     * Constructs a new dataset context
     * @param mainDataset The dataset being joined
     * @param parentDatasetOfJoin The dataset this is linked to, this can be null if no parent exists
     * @param joinConditions If not null, a collection of connections with the parent dataset
     */
    public DatasetJoin(TableRef mainDataset, String parentDatasetOfJoin, List<JoinCondition> joinConditions) {
        this.mainDataset = mainDataset;
        this.parentDataset = parentDatasetOfJoin;
        this.joinConditions = joinConditions;
    }

    /**
     * Adds a one to one relationship with another dataset
     * @param otherDataset The other dataset dataset
     * @param parentDatasetName The name dataset this one is linked to
     * @param joinConditions All the conditions of this relationship
     */
    public void addRelation(TableRef otherDataset, String parentDatasetName, List<JoinCondition> joinConditions) {
        this.oneToOneRelations.add(new JoinRelation(otherDataset, parentDatasetName, joinConditions));
    }

    /**
     * Gets the main dataset of this dataset context
     * @return The main dataset of this dataset context
     */
    public TableRef getMainDataset() {
        return mainDataset;
    }

    /**
     * Returns the parent dataset of this join, this can be null
     * if no parent is available and thus we're querying from the root
     * context
     * @return The dataset this dataset is related to
     */
    public String getParentDataset() {
        return parentDataset;
    }

    public void setParentDataset(String name) {
        this.parentDataset = name;
    }

    /**
     * Gets all the join condition against the parent dataset
     * @return The join conditions
     */
    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    /**
     * Gets all the one to one relationships that exists with this dataset
     * @return A collection, containing these relationships
     */
    public List<JoinRelation> getRelations() {
        // Read-only view. Change relations through addRelation and removeRelation.
        return Collections.unmodifiableList(oneToOneRelations);
    }

    /**
     * Each relation is passed as an edge from its parent name to its joined dataset's name. The
     * main dataset's name seeds the closure.
     */
    public List<String> getLinkedNames() {
        var root = Collections.singleton(getMainDataset().getName());
        Function<JoinRelation, Set<String>> neighbors = t -> Collections.singleton(t.getDataset().getName());
        Function<JoinRelation, Set<String>> parents = t -> Collections.singleton(t.getParentDatasetName());

        return GraphClosure.compute(oneToOneRelations, parents, neighbors, root);
    }

    /**
     * Removes the relationship with a particular dataset
     * @param otherDataset The dataset to remove
     */
    public void removeRelation(TableRef otherDataset) {
        // Only the first relation with an equal dataset is removed, and equality includes the
        // TableRef's name.
        var i = oneToOneRelations.iterator();

        while(i.hasNext()) {
            if(i.next().dataset.equals(otherDataset)) {
                i.remove();
                break;
            }
        }
    }

    /**
     * With no conditions, joinConditionsWithParent is written as null rather than an empty list,
     * so the null-versus-empty distinction survives a round trip.
     */
    final Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("mainDataset", mainDataset.toMap());

        map.put("parentDatasetOfJoin", parentDataset);

        if(joinConditions != null)
            map.put("joinConditionsWithParent", joinConditions.stream()
                    .map(j -> j.toMap())
                    .collect(Collectors.toList()));
        else
            map.put("joinConditionsWithParent", null);

        map.put("oneToOneRelationships", oneToOneRelations.stream()
                .map(r -> r.toMap())
                .collect(Collectors.toList()));

        return map;
    }

    /**
     * oneToOneRelationships must be present, or reading fails here. A missing or null condition
     * list leaves joinConditions null.
     */
    static DatasetJoin fromMap(Map map) {
        var join = new DatasetJoin(TableRef.fromMap((Map) map.get("mainDataset")));

        join.parentDataset = (String)map.get("parentDatasetOfJoin");

        if(map.get("joinConditionsWithParent") != null) {
            join.joinConditions = ((List<Map>) map.get("joinConditionsWithParent")).stream()
                    .map(j -> JoinCondition.fromMap(j))
                    .collect(Collectors.toList());
        }

        // Replaces the list made by the constructor with the deserialized relations.
        join.oneToOneRelations = ((List<Map>) map.get("oneToOneRelationships")).stream()
                .map(r -> JoinRelation.fromMap(r))
                .collect(Collectors.toList());

        return join;
    }
}
