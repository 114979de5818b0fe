package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import t3.sqlnosql.SqlFormat;
import t3.utils.TextUtils;
import t3.utils.document.DocumentField;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportOptions;
import t3.utils.export.SqlColumnMapping;
import t3.utils.properties.PropertyStore;

public class SqlOptions implements ExportOptions {
    public transient List<DocumentField> selectedFields = new ArrayList<>();
    public String tableName = "table_name";
    public String schemaName = null;
    public boolean useDropTableStmt = true;
    public boolean useCreateTableStmt = true;
    public boolean useAutoPrimaryKey = false;

    /**
     * Defaults to the first declared dialect, so the order of the SqlFormat constants decides the
     * default.
     */
    public SqlFormat sqlFormat = SqlFormat.values()[0];

    private final Map<String, SqlColumnMapping> fieldMappings = new HashMap<>();


    public SqlOptions() {
    }

    public SqlOptions(PropertyStore props) {
        load(props);
    }

    public SqlFormat getSqlFormat() {
        // Falls back to the first dialect when sqlFormat has been set to null.
        return sqlFormat != null ? sqlFormat : SqlFormat.values()[0];
    }

    /**
     * Retrieves the SQL column mapping for the specified document field by its key.
     * If a mapping for the field does not exist, a new mapping will be created and stored.
     *
     * @param field The {@link DocumentField} for which the SQL column mapping is to be retrieved.
     *              It is identified by its {@code key}.
     * @return The {@link SqlColumnMapping} associated with the given document field's key.
     * If no mapping exists, a new {@link SqlColumnMapping} instance is created,
     * stored in the internal field mappings map, and returned.
     */
    public SqlColumnMapping getFieldMapping(DocumentField field) {
        // A key with no mapping gets one created and stored, so this getter changes fieldMappings
        // and with it equals and hashCode.
        String key = field.getKey();
        SqlColumnMapping mapping = fieldMappings.get(key);
        if (mapping == null) {
            fieldMappings.put(key, mapping = new SqlColumnMapping(field));
        }
        return mapping;
    }


    public void setFieldMapping(String docFieldKey, SqlColumnMapping mapping) {
        fieldMappings.put(docFieldKey, mapping);
    }

    public Map<String, SqlColumnMapping> getFieldMappings() {
        // Returns the live map, so changes made by callers go straight into these options.
        return fieldMappings;
    }

    public void setSelectedFields(Collection<DocumentField> selectedFields) {
        this.selectedFields.clear();
        this.selectedFields.addAll(selectedFields);
    }

    /**
     * Generates a human-readable export summary for the given format and data.
     *
     * @param exportFormat the export format
     * @param buffer       mutable string buffer for appending output text
     */
    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buffer) {
        buffer.append("Export format:\n\tSQL\n");
        buffer.append("\n\tDialect: ");
        buffer.append(this.sqlFormat.getDisplayName());
        buffer.append("\n\tTarget SQL Table Name: ");
        buffer.append(this.tableName);
        buffer.append("\n\tEmit Create Table Statement: ");
        buffer.append(this.useCreateTableStmt);
        buffer.append("\n\tDrop Table If Exists: ");
        buffer.append(this.useDropTableStmt);
        buffer.append("\n\tTarget Schema/Database: ");
        buffer.append(TextUtils.toDisplayString(this.schemaName));

        buffer.append("\n\nSelected fields:\n");

        selectedFields.forEach(col -> buffer.append("\t").append(col.getKey()).append("\n"));
    }


    /**
     * Only the table settings, schema and dialect are loaded. Field mappings and selected fields
     * are not.
     */
    private void load(PropertyStore props) {
        if (props != null) {
            tableName = props.getProperty("tableName", tableName);
            useCreateTableStmt = props.getBoolean("useCreateTableStmt", useCreateTableStmt);
            useDropTableStmt = props.getBoolean("useDropTableStmt", useDropTableStmt);
            useAutoPrimaryKey = props.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);
            // -1 marks an absent legacy index. Any other value is clamped into range: with three
            // dialects, 5 picks the last and -3 picks the first. The key is then removed, so the
            // migration runs only once.
            int sqlFormatIndex = props.getInteger("sqlFormatIndex", -1);
            if (sqlFormatIndex != -1) {
                sqlFormat = SqlFormat.values()[Math.max(0, Math.min(SqlFormat.values().length - 1, sqlFormatIndex))];
                // migrate to new format and remove the old config
                props.remove("sqlFormatIndex");
            }

            // This is read after the legacy index, so a stored name overrides it. An unknown name
            // makes valueOf throw IllegalArgumentException.
            String sf = props.getProperty("sqlFormat", null);
            if (!StringUtils.isBlank(sf)) {
                sqlFormat = SqlFormat.valueOf(sf);
            }
            schemaName = props.getProperty("schemaName", schemaName);
        }
    }


    /**
     * The dialect is written only under "sqlFormat", never as an index.
     */
    public void save(PropertyStore props) {
        if (props != null) {
            props.setProperty("tableName", tableName);
            props.setProperty("useCreateTableStmt", useCreateTableStmt);
            props.setProperty("useDropTableStmt", useDropTableStmt);
            props.setProperty("useAutoPrimaryKey", useAutoPrimaryKey);
            props.setProperty("sqlFormat", sqlFormat);
            props.setProperty("schemaName", schemaName);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlOptions that = (SqlOptions) o;
        // fieldMappings takes part in the comparison, so two options stop being equal once either
        // one has a mapping created by getFieldMapping.
        return useDropTableStmt == that.useDropTableStmt &&
                useCreateTableStmt == that.useCreateTableStmt &&
                useAutoPrimaryKey == that.useAutoPrimaryKey &&
                Objects.equals(selectedFields, that.selectedFields) &&
                Objects.equals(tableName, that.tableName) &&
                Objects.equals(schemaName, that.schemaName) &&
                sqlFormat == that.sqlFormat &&
                Objects.equals(fieldMappings, that.fieldMappings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectedFields, tableName, schemaName, useDropTableStmt, useCreateTableStmt, useAutoPrimaryKey, sqlFormat, fieldMappings);
    }

    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new SqlOptionsConverter());
        xstream.aliasType("SqlOptions", SqlOptions.class);
    }
}
