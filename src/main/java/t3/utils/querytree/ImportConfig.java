package t3.utils.querytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import t3.utils.LicenseSupport;
import t3.utils.MongoNames;
import t3.utils.export.InsertionMode;
import t3.utils.export.KeyPolicy;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.export.options.ErrorHandling;
import t3.utils.migration.document.runner.DocumentCursor;

/**
 * A migration from one SQL source into one MongoDB connection: an ordered list of import units,
 * each filling one target collection.
 */
public class ImportConfig {

    /**
     * The most documents a limited import writes into one collection.
     */
    public static final int UNIT_LIMIT = 1000;

    private UUID id = UUID.randomUUID();

    private UUID sourceId;

    private ConnectionInfo targetConnection;

    private final List<ImportUnit> units = new ArrayList<>();

    /**
     * Where importUnits reads the documents of each unit: the attached SQL source. Not part of
     * the config's settings, so neither copied nor in its map.
     */
    private DocumentCursor.Factory source;

    /**
     * Whether an import may write only a limited number of documents per collection: true unless
     * a registered Enterprise licence is running.
     */
    public static boolean isUnitLimited() {
        return !LicenseSupport.isEnterpriseLicensed();
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setSourceId(UUID sourceId) {
        this.sourceId = sourceId;
    }

    public ConnectionInfo getTargetConnection() {
        return targetConnection;
    }

    public void setTargetConnection(ConnectionInfo targetConnection) {
        this.targetConnection = targetConnection;
    }

    public void setSource(DocumentCursor.Factory source) {
        this.source = source;
    }

    /**
     * The config's own list, in order, so a viewer showing it sees every change.
     */
    public List<ImportUnit> getUnits() {
        return units;
    }

    /**
     * The units included in the job, in order.
     */
    public List<ImportUnit> getAllUnits() {
        return units.stream().filter(ImportUnit::isIncluded).collect(Collectors.toList());
    }

    public void addUnit(ImportUnit unit) {
        units.add(unit);
    }

    public void removeUnit(ImportUnit unit) {
        units.remove(unit);
    }

    /**
     * Moves the units, in the order they have in this config, to just before the target, which
     * must not be one of them.
     */
    public void moveUnitsBefore(List<ImportUnit> moved, ImportUnit target) {
        moveUnits(moved, target, 0);
    }

    public void moveUnitsAfter(List<ImportUnit> moved, ImportUnit target) {
        moveUnits(moved, target, 1);
    }

    private void moveUnits(List<ImportUnit> moved, ImportUnit target, int offset) {
        var ordered = units.stream().filter(moved::contains).collect(Collectors.toList());

        units.removeAll(ordered);
        units.addAll(units.indexOf(target) + offset, ordered);
    }

    /**
     * A copy with copies of the units, so editing either config leaves the other unchanged. The
     * target connection is shared, as it is never changed in place.
     */
    public ImportConfig copy() {
        var copy = new ImportConfig();

        copy.id = id;
        copy.sourceId = sourceId;
        copy.targetConnection = targetConnection;

        for(var unit : units)
            copy.units.add(unit.copy());

        return copy;
    }

    /**
     * Every setting of the config and its units, so two configs with equal maps import alike.
     */
    public Map toMap() {
        var map = new HashMap<String, Object>();

        map.put("id", Objects.toString(id, null));
        map.put("sourceId", Objects.toString(sourceId, null));
        map.put("targetConnectionId", targetConnection == null ? null : targetConnection.getId().toString());
        map.put("units", units.stream().map(ImportUnit::toMap).collect(Collectors.toList()));

        return map;
    }

    /**
     * What would make importing the units fail: a missing target connection, a unit without a
     * root dataset, a missing or invalid target database or collection name. Empty when the
     * import can run.
     */
    public List<ValidationError> validate(List<ImportUnit> units) {
        var errors = new ArrayList<ValidationError>();

        if(targetConnection == null)
            errors.add(new ValidationError("No target connection", "Please choose the target MongoDB connection."));

        for(var unit : units) {
            var label = unitLabel(unit);

            if(!unit.getQueryTree().hasRoot())
                errors.add(new ValidationError("No root dataset", label + " has no root dataset."));

            for(var message : MongoNames.validateDatabaseName(unit.getTargetDatabase()))
                errors.add(new ValidationError("Invalid target database", label + ": " + message + "."));

            for(var message : MongoNames.validateCollectionName(unit.getTargetCollection()))
                errors.add(new ValidationError("Invalid target collection", label + ": " + message + "."));
        }

        return errors;
    }

    /**
     * The unit's row number in the config, with its source table when it has one.
     */
    private String unitLabel(ImportUnit unit) {
        var label = "Import unit " + (units.indexOf(unit) + 1);

        if(unit.getQueryTree().hasRoot())
            label += " (" + unit.getQueryTree().getMainTable().getQualifiedName() + ")";

        return label;
    }

    /**
     * Writes the documents of each unit into its target collection on the target connection, as
     * its insertion mode, key policy and array limit say; a limited import writes at most
     * UNIT_LIMIT documents per collection. A document the server or the codec refuses is skipped
     * when the unit's error handling says so.
     *
     * @throws Exception the failure that ended the import, its message naming the unit
     */
    public void importUnits(List<ImportUnit> units) throws Exception {
        if(source == null)
            throw new IllegalStateException("No SQL source is connected.");

        try(var client = MongoClients.create(targetConnection.getAddress())) {
            for(var unit : units) {
                try {
                    importUnit(client, unit);
                } catch(Exception e) {
                    throw new Exception(unitLabel(unit) + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private void importUnit(MongoClient client, ImportUnit unit) throws Exception {
        var collection = client.getDatabase(unit.getTargetDatabase()).getCollection(unit.getTargetCollection());
        var tree = unit.getQueryTree();
        var root = tree.getRootObject();
        var keyFields = root.getFieldNames().stream().filter(field -> tree.isMarked(root, field)).collect(Collectors.toList());
        int limit = isUnitLimited() ? UNIT_LIMIT : 0;
        int arrayLimit = unit.getArrayLimit() == null ? -1 : unit.getArrayLimit();
        int written = 0;

        try(var documents = source.open(tree, unit.getSchemaModel(), limit, arrayLimit)) {
            Document document;
            while((limit == 0 || written < limit) && (document = documents.next()) != null) {
                if(unit.getKeyPolicy() == KeyPolicy.KEY_FIELDS && !keyFields.isEmpty())
                    document.put("_id", keyOf(document, keyFields));

                try {
                    write(collection, unit.getInsertionMode(), document);
                    written++;
                } catch(MongoWriteException | CodecConfigurationException e) {
                    if(unit.getSchemaModel().getErrorHandling() == ErrorHandling.ABORT)
                        throw e;
                    Logger.warn("{}: document skipped: {}", unitLabel(unit), e.getMessage());
                }
            }
        }

        Logger.info("{}: {} documents written into {}.{}", unitLabel(unit), written, unit.getTargetDatabase(), unit.getTargetCollection());
    }

    /**
     * The value of the one key field, or a sub-document of several in field order.
     */
    private static Object keyOf(Document document, List<String> keyFields) {
        if(keyFields.size() == 1)
            return document.get(keyFields.get(0));

        var key = new Document();
        for(var field : keyFields)
            key.put(field, document.get(field));
        return key;
    }

    /**
     * UPSERT replaces the document with the same _id, or inserts it; a document without _id is
     * inserted.
     */
    private static void write(MongoCollection<Document> collection, InsertionMode mode, Document document) {
        if(mode == InsertionMode.UPSERT && document.containsKey("_id"))
            collection.replaceOne(Filters.eq("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
        else
            collection.insertOne(document);
    }
}
