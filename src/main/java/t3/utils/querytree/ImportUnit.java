package t3.utils.querytree;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.schema.SchemaModel;
import t3.utils.export.InsertionMode;
import t3.utils.export.KeyPolicy;

/**
 * One target collection of an import and the tree that maps SQL datasets onto its documents.
 * Units are told apart by identity, as the tab keys its editors by unit while they are edited.
 */
public class ImportUnit {

    private String targetDatabase;

    private String targetCollection;

    private InsertionMode insertionMode = InsertionMode.INSERT;

    private KeyPolicy keyPolicy = KeyPolicy.GENERATED;

    /**
     * The most elements an array of a document gets; null for no limit.
     */
    private Integer arrayLimit;

    private boolean included = true;

    private QueryTree queryTree = new QueryTree();

    private final SchemaModel schemaModel = new SchemaModel();

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public KeyPolicy getKeyPolicy() {
        return keyPolicy;
    }

    public void setKeyPolicy(KeyPolicy keyPolicy) {
        this.keyPolicy = keyPolicy;
    }

    public Integer getArrayLimit() {
        return arrayLimit;
    }

    public void setArrayLimit(Integer arrayLimit) {
        this.arrayLimit = arrayLimit;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isExcluded() {
        return !included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public QueryTree getQueryTree() {
        return queryTree;
    }

    public SchemaModel getSchemaModel() {
        return schemaModel;
    }

    /**
     * A unit with the same settings and its own copy of the tree.
     */
    ImportUnit copy() {
        var copy = new ImportUnit();

        copy.targetDatabase = targetDatabase;
        copy.targetCollection = targetCollection;
        copy.insertionMode = insertionMode;
        copy.keyPolicy = keyPolicy;
        copy.arrayLimit = arrayLimit;
        copy.included = included;
        copy.queryTree = QueryTree.fromMap(queryTree.toMap());
        copy.schemaModel.setNullHandling(schemaModel.getNullHandling());
        copy.schemaModel.setErrorHandling(schemaModel.getErrorHandling());

        return copy;
    }

    /**
     * Every setting of the unit. Enum values are stored by constant name.
     */
    Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("insertionMode", insertionMode.name());
        map.put("keyPolicy", keyPolicy.name());
        map.put("arrayLimit", arrayLimit);
        map.put("included", included);
        map.put("queryTree", queryTree.toMap());
        map.put("nullHandling", schemaModel.getNullHandling().name());
        map.put("errorHandling", schemaModel.getErrorHandling().name());

        return map;
    }
}
