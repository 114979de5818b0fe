/*
 * Holds CSV import and export settings as public mutable fields and moves them between several
 * forms: a PropertyNode child node (read by one constructor, written by save), a map of plain
 * values (toMap and fromMap), a copy made by the copy constructor, and XStream through a
 * registered converter. It also writes the export settings and the import settings as readable
 * text. equals and hashCode cover every instance field, and they compare arrays by content.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.ConversionType;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportOptions;
import t3.utils.properties.PropertyNode;

public class CsvOptions implements ExportOptions {
    public static final String DOT_REPLACEMENT = "_";
    /**
     * Name of the child node under the given PropertyNode where both the PropertyNode constructor
     * and save keep these settings.
     */
    private static final String PROPERTY_STORE_NODE_NAME = "CsvOptions";

    // general
    public EmptyFieldImportStrategy emptyFieldImportStrategy = EmptyFieldImportStrategy.MAKE_NULL;

    /**
     * Field separator; both summaries pass it through escapeJava, so a tab delimiter prints as a
     * backslash followed by t.
     */
    public char delimiter = ',';
    public Character encapsulator = '\"';
    public boolean isEscapeControlChars = false;
    public boolean exportNullFieldsAsEmptyStrings = true;
    public boolean isAddColHeaders = true;
    /**
     * Holds field keys only, not DocumentField objects; setSelectedFields fills it and the export
     * summary lists it in order.
     */
    public List<String> selectedFields = new ArrayList<>();

    public boolean noArrays = false;
    public boolean noNestedFields = false;
    /**
     * skipFields, ignoredFields and conversionTypes have no defaults and stay null until set; save
     * and the PropertyNode constructor leave them out, while the copy constructor, equals,
     * hashCode and the map form include them.
     */
    public Boolean[] skipFields;
    public Boolean[] ignoredFields;
    public ConversionType[] conversionTypes;
    public boolean noHeader = false;
    /**
     * Shown in the import summary as the number of leading lines to skip; it travels through the
     * map form and the copy constructor but is not among the PropertyNode keys.
     */
    public int skipLines = 0;
    public List<String> csvHeaders = null;
    public List<String> overwriteHeaders = null;
    public boolean parseError = false;

    public boolean trimLeadingSpaces = false;
    public boolean trimTrailingSpaces = false;
    public boolean isUnixLF = true;
    public String csvPreset = "Default";

    /**
     * @return the format associated with this Options instance.
     */
    public ExportFormat getFormat() {
        // Always CSV, whatever the field values.
        return ExportFormat.CSV;
    }

    public void setSelectedFields(Collection<DocumentField> selection) {
        // Clearing first makes this a replacement rather than an append; an empty selection leaves
        // the list empty.
        selectedFields.clear();
        for (DocumentField field : selection) {
            selectedFields.add(field.getKey());
        }
    }

    /**
     * Generates a human-readable export summary for the given format and data.
     *
     * @param exportFormat the export format
     * @param buffer       mutable string buffer for appending output text
     */
    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buffer) {
        buffer.append("Export format:\n\t");
        // The exportFormat argument is not read, so the heading is always CSV; the encapsulator
        // prints raw through %c, while the delimiter is escaped first.
        buffer.append(String.format("CSV\n\n\tDelimiter: %s\n\tEncapsulator: %c\n\tEscape control characters: %b\n\tLeave null fields empty: %b\n\tAdd column headers: %b\n",
                StringEscapeUtils.escapeJava(Character.toString(this.delimiter)),
                this.encapsulator, this.isEscapeControlChars,
                this.exportNullFieldsAsEmptyStrings, this.isAddColHeaders));
        buffer.append("\nSelected fields:\n");
        // One tab-indented key per line, in list order; nothing follows the heading when no field
        // is selected.
        selectedFields.forEach(col -> buffer.append("\t").append(col).append("\n"));
    }

    public CsvOptions(PropertyNode props) {
        // Each getter receives the current default as its fallback, so a key missing from the node
        // keeps the field's initial value.
        PropertyNode csvProps = props.getNode(PROPERTY_STORE_NODE_NAME);
        try {
            // The strategy is stored by ordinal, so reordering EmptyFieldImportStrategy constants
            // changes what saved settings load as; an ordinal outside values() throws, and the
            // catch keeps MAKE_NULL.
            emptyFieldImportStrategy =
                    EmptyFieldImportStrategy.values()[csvProps.getInteger("emptyFieldImportStrategy",
                            emptyFieldImportStrategy.ordinal())];
        } catch (Exception ignored) {
            // keep the default if the stored value is invalid
        }
        delimiter = csvProps.getChar("delimiter", delimiter);
        encapsulator = csvProps.getChar("encapsulator", encapsulator);
        isEscapeControlChars = csvProps.getBoolean("isEscapeControlChars", isEscapeControlChars);
        exportNullFieldsAsEmptyStrings = csvProps.getBoolean("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
        isAddColHeaders = csvProps.getBoolean("isAddColHeaders", isAddColHeaders);


        noArrays = csvProps.getBoolean("noArrays", noArrays);
        noNestedFields = csvProps.getBoolean("noNestedFields", noNestedFields);
        noHeader = csvProps.getBoolean("noHeader", noHeader);
        parseError = csvProps.getBoolean("parseError", parseError);

        trimLeadingSpaces = csvProps.getBoolean("trimLeadingSpaces", trimLeadingSpaces);
        trimTrailingSpaces = csvProps.getBoolean("trimTrailingSpaces", trimTrailingSpaces);

        isUnixLF = csvProps.getBoolean("isUnixLF", isUnixLF);
        csvPreset = csvProps.getProperty("csvPreset", csvPreset);
    }

    public CsvOptions() {
    }

    /**
     * Lists and arrays get new containers, so editing the copy's collections leaves the original
     * untouched; null stays null and the elements themselves are shared.
     */
    public CsvOptions(CsvOptions other) {
        emptyFieldImportStrategy = other.emptyFieldImportStrategy;
        delimiter = other.delimiter;
        encapsulator = other.encapsulator;
        isEscapeControlChars = other.isEscapeControlChars;
        exportNullFieldsAsEmptyStrings = other.exportNullFieldsAsEmptyStrings;
        isAddColHeaders = other.isAddColHeaders;
        selectedFields = other.selectedFields != null ? new ArrayList<>(other.selectedFields) : null;
        noArrays = other.noArrays;
        noNestedFields = other.noNestedFields;
        skipFields = other.skipFields != null ? Arrays.copyOf(other.skipFields, other.skipFields.length) : null;
        ignoredFields = other.ignoredFields != null ? Arrays.copyOf(other.ignoredFields, other.ignoredFields.length) : null;
        conversionTypes = other.conversionTypes != null ? Arrays.copyOf(other.conversionTypes, other.conversionTypes.length) : null;
        noHeader = other.noHeader;
        skipLines = other.skipLines;
        csvHeaders = other.csvHeaders != null ? new ArrayList<>(other.csvHeaders) : null;
        overwriteHeaders = other.overwriteHeaders != null ? new ArrayList<>(other.overwriteHeaders) : null;
        parseError = other.parseError;
        trimLeadingSpaces = other.trimLeadingSpaces;
        trimTrailingSpaces = other.trimTrailingSpaces;
        isUnixLF = other.isUnixLF;
        csvPreset = other.csvPreset;
    }



    /**
     * Writes exactly the keys the PropertyNode constructor reads, with the strategy as its
     * ordinal; a setting added to one must be added to the other to survive a save and reload.
     */
    public void save(PropertyNode root) {

        PropertyNode csvProps = root.getNode(PROPERTY_STORE_NODE_NAME);

        csvProps.setProperty("emptyFieldImportStrategy",
                emptyFieldImportStrategy.ordinal());
        csvProps.setProperty("delimiter", delimiter);
        csvProps.setProperty("encapsulator", encapsulator);
        csvProps.setProperty("isEscapeControlChars", isEscapeControlChars);
        csvProps.setProperty("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
        csvProps.setProperty("isAddColHeaders", isAddColHeaders);

        csvProps.setProperty("noArrays", noArrays);
        csvProps.setProperty("noNestedFields", noNestedFields);

        csvProps.setProperty("noHeader", noHeader);
        csvProps.setProperty("parseError", parseError);

        csvProps.setProperty("trimLeadingSpaces", trimLeadingSpaces);
        csvProps.setProperty("trimTrailingSpaces", trimTrailingSpaces);
        csvProps.setProperty("isUnixLF", isUnixLF);

        csvProps.setProperty("csvPreset", csvPreset);
    }

    /**
     * Returns a human-readable description of the import options.
     *
     * @return a formatted string summarizing the effective import configurations.
     */
    public String getImportSummary() {
        // Detect arrays and Infer document structure print the negations of noArrays and
        // noNestedFields; the text begins with a newline and tab-indents each entry so it can
        // follow a caller's heading.
        return String.format("\n\tDelimiter: %s" +
                        "\n\tEncapsulator: %c" +
                        "\n\tEscape control characters: %b" +
                        "\n\tHandle empty fields: %s" +
                        "\n\tDetect arrays: %b" +
                        "\n\tInfer document structure: %b" +
                        "\n\tTrim leading spaces: %b" +
                        "\n\tTrim trailing spaces: %b" +
                        "\n\tSkip first <n> lines: %d",
                StringEscapeUtils.escapeJava(Character.toString(this.delimiter)),
                this.encapsulator, this.isEscapeControlChars, this.emptyFieldImportStrategy.getDescription(),
                !this.noArrays, !this.noNestedFields, this.trimLeadingSpaces,
                this.trimTrailingSpaces, this.skipLines);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CsvOptions that = (CsvOptions) o;
        // Lists and the encapsulator go through Objects.equals so null matches null, and the three
        // arrays go through Arrays.equals so equal contents match.
        return delimiter == that.delimiter &&
                Objects.equals(encapsulator, that.encapsulator) &&
                isEscapeControlChars == that.isEscapeControlChars &&
                exportNullFieldsAsEmptyStrings == that.exportNullFieldsAsEmptyStrings &&
                isAddColHeaders == that.isAddColHeaders &&
                noArrays == that.noArrays &&
                noNestedFields == that.noNestedFields &&
                noHeader == that.noHeader &&
                skipLines == that.skipLines &&
                parseError == that.parseError &&
                trimLeadingSpaces == that.trimLeadingSpaces &&
                trimTrailingSpaces == that.trimTrailingSpaces &&
                isUnixLF == that.isUnixLF &&
                csvPreset.equals(that.csvPreset) &&
                emptyFieldImportStrategy == that.emptyFieldImportStrategy &&
                Objects.equals(selectedFields, that.selectedFields) &&
                Arrays.equals(skipFields, that.skipFields) &&
                Arrays.equals(ignoredFields, that.ignoredFields) &&
                Arrays.equals(conversionTypes, that.conversionTypes) &&
                Objects.equals(csvHeaders, that.csvHeaders) &&
                Objects.equals(overwriteHeaders, that.overwriteHeaders);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(emptyFieldImportStrategy, delimiter, encapsulator, isEscapeControlChars, exportNullFieldsAsEmptyStrings, isAddColHeaders, selectedFields, noArrays, noNestedFields, noHeader, skipLines, csvHeaders, overwriteHeaders, parseError, trimLeadingSpaces, trimTrailingSpaces, isUnixLF, csvPreset);
        // The arrays are folded in with Arrays.hashCode after Objects.hash, which would otherwise
        // use their identity hashes and break agreement with equals.
        result = 31 * result + Arrays.hashCode(skipFields);
        result = 31 * result + Arrays.hashCode(ignoredFields);
        result = 31 * result + Arrays.hashCode(conversionTypes);
        return result;
    }

    /**
     * Unlike save, the strategy goes in by name rather than by ordinal; lists and the two Boolean
     * arrays go in by reference, so later changes to them show through the map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("emptyFieldImportStrategy", emptyFieldImportStrategy.name());
        map.put("delimiter", delimiter);
        map.put("encapsulator", encapsulator);
        map.put("isEscapeControlChars", isEscapeControlChars);
        map.put("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
        map.put("isAddColHeaders", isAddColHeaders);
        map.put("selectedFields", selectedFields);

        map.put("noArrays", noArrays);
        map.put("noNestedFields", noNestedFields);
        map.put("skipFields", skipFields);
        map.put("ignoredFields", ignoredFields);
        // No array is put as null. Null entries are dropped, so the list can be shorter than the
        // array and later entries move to lower positions.
        List<String> conversionTypeList = null;
        if (conversionTypes != null) {
            conversionTypeList = new ArrayList<>();
            for (ConversionType conversionType : conversionTypes) {
                if (conversionType != null) {
                    conversionTypeList.add(conversionType.name());
                }
            }
        }
        map.put("conversionTypes", conversionTypeList);
        map.put("noHeader", noHeader);
        map.put("skipLines", skipLines);
        map.put("csvHeaders", csvHeaders);
        map.put("overwriteHeaders", overwriteHeaders);
        map.put("parseError", parseError);
        map.put("trimLeadingSpaces", trimLeadingSpaces);
        map.put("trimTrailingSpaces", trimTrailingSpaces);
        map.put("isUnixLF", isUnixLF);
        map.put("csvPreset", csvPreset);
        return map;
    }
    public static CsvOptions fromMap(Map<String, Object> map) {
        // Every key must be present with the type toMap writes: the boolean and skipLines casts
        // unbox, so a missing key throws NullPointerException and a wrong type throws
        // ClassCastException, and valueOf rejects a null or unknown strategy name.
        EmptyFieldImportStrategy emptyFieldImportStrategy = EmptyFieldImportStrategy.valueOf((String) map.get("emptyFieldImportStrategy"));
        Character delimiter = (Character) map.get("delimiter");
        Character encapsulator = (Character) map.get("encapsulator");
        boolean isEscapeControlChars = (boolean) map.get("isEscapeControlChars");
        boolean exportNullFieldsAsEmptyStrings = (boolean) map.get("exportNullFieldsAsEmptyStrings");
        boolean isAddColHeaders = (boolean) map.get("isAddColHeaders");
        List<String> selectedFields = (List<String>) map.get("selectedFields");
        boolean noArrays = (boolean) map.get("noArrays");
        boolean noNestedFields = (boolean) map.get("noNestedFields");
        Boolean[] skipFields = (Boolean[]) map.get("skipFields");
        Boolean[] ignoredFields = (Boolean[]) map.get("ignoredFields");
        List<String> conversionTypeList = (List<String>) map.get("conversionTypes");
        ConversionType[] conversionTypes = null;
        if (conversionTypeList != null) {
            // The array gets one slot per list entry; each name passes through
            // FieldType.fromString before ConversionType.valueOf.
            conversionTypes = new ConversionType[conversionTypeList.size()];
            for (int i = 0; i < conversionTypeList.size(); i++) {
                conversionTypes[i] = ConversionType.valueOf(FieldType.fromString(conversionTypeList.get(i)));
            }
        }
        boolean noHeader = (boolean) map.get("noHeader");
        int skipLines = (int) map.get("skipLines");
        List<String> csvHeaders = (List<String>) map.get("csvHeaders");
        List<String> overwriteHeaders = (List<String>) map.get("overwriteHeaders");
        boolean parseError = (boolean) map.get("parseError");
        boolean trimLeadingSpaces = (boolean) map.get("trimLeadingSpaces");
        boolean trimTrailingSpaces = (boolean) map.get("trimTrailingSpaces");
        boolean isUnixLF = (boolean) map.get("isUnixLF");
        String csvPreset = (String) map.get("csvPreset");

        CsvOptions csvOptions = new CsvOptions();
        csvOptions.emptyFieldImportStrategy = emptyFieldImportStrategy;
        // delimiter is a Character here, so a null map value throws NullPointerException when
        // unboxed into the char field.
        csvOptions.delimiter = delimiter;
        csvOptions.encapsulator = encapsulator;
        csvOptions.isEscapeControlChars = isEscapeControlChars;
        csvOptions.exportNullFieldsAsEmptyStrings = exportNullFieldsAsEmptyStrings;
        csvOptions.isAddColHeaders = isAddColHeaders;
        // Lists and arrays from the map are assigned without copying, so the new options share
        // them with the map.
        csvOptions.selectedFields = selectedFields;
        csvOptions.noArrays = noArrays;
        csvOptions.noNestedFields = noNestedFields;
        csvOptions.skipFields = skipFields;
        csvOptions.ignoredFields = ignoredFields;
        csvOptions.conversionTypes = conversionTypes;
        csvOptions.noHeader = noHeader;
        csvOptions.skipLines = skipLines;
        csvOptions.csvHeaders = csvHeaders;
        csvOptions.overwriteHeaders = overwriteHeaders;
        csvOptions.parseError = parseError;
        csvOptions.trimTrailingSpaces = trimTrailingSpaces;
        csvOptions.trimLeadingSpaces = trimLeadingSpaces;
        csvOptions.isUnixLF = isUnixLF;
        csvOptions.csvPreset = csvPreset;

        return csvOptions;
    }
    public static void registerConverters(XStream xstream) {
        // The alias makes XStream use the element name CsvOptions instead of the full class name.
        xstream.registerConverter(new CsvOptionsConverter());
        xstream.aliasType("CsvOptions", CsvOptions.class);
    }
}
