package t3.utils.querytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.utils.LicenseSupport;
import t3.utils.MongoNames;
import t3.utils.export.connection.ConnectionInfo;

/**
 * A migration from one SQL source into one MongoDB connection: an ordered list of import units,
 * each filling one target collection.
 */
public class ImportConfig {

    private UUID id = UUID.randomUUID();

    private UUID sourceId;

    private ConnectionInfo targetConnection;

    private final List<ImportUnit> units = new ArrayList<>();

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
}
