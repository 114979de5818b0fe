/*
 * Checks how the option classes store and describe themselves. CSV, JSON and SQL options are saved
 * to and read back from a PropertyStore, turned into maps and back, and sent through XStream with
 * their versioned converters. The tests also cover the summaries the options print and the
 * command-line style ToolOptions. A shared CSV fixture sets its fields to specific values, so a
 * field that is lost along the way shows up as a failed comparison.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.*;

import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import t3.sqlnosql.SqlFormat;
import t3.utils.ToolOption;
import t3.utils.document.CompareStatus;
import t3.utils.document.DocumentField;
import t3.utils.export.ConversionType;
import t3.utils.export.ExportFormat;
import t3.utils.export.SqlColumnMapping;
import t3.utils.properties.PropertyStore;

class FormatOptionsTest {

    private static CsvOptions csv() {
        CsvOptions options = new CsvOptions();
        // SKIP differs from the MAKE_NULL default, so reading the strategy back shows it was
        // stored.
        options.emptyFieldImportStrategy = EmptyFieldImportStrategy.SKIP;
        options.delimiter = '\t';
        options.encapsulator = '\'';
        options.noArrays = true;
        options.csvPreset = "Excel";
        options.selectedFields = List.of("a", "b.c");
        // Two entries each, matching the two selected fields.
        options.conversionTypes = new ConversionType[] {ConversionType.INT32, ConversionType.DATE};
        options.skipFields = new Boolean[] {true, false};
        return options;
    }

    @Test
    void csvOptionsReadBackFromTheirStore() {
        PropertyStore store = new PropertyStore();
        CsvOptions saved = csv();
        // encapsulator is a boxed Character here, and its null must survive the store.
        saved.encapsulator = null;
        saved.save(store);
        CsvOptions read = new CsvOptions(store);
        assertEquals(EmptyFieldImportStrategy.SKIP, read.emptyFieldImportStrategy);
        assertEquals('\t', read.delimiter);
        assertNull(read.encapsulator);
        assertTrue(read.noArrays);
        assertEquals("Excel", read.csvPreset);
        // lists and per-column arrays are not stored
        assertEquals(List.of(), read.selectedFields);
        // Unlike selectedFields, which comes back as an empty list, the conversion types come back
        // null.
        assertNull(read.conversionTypes);

        // an out-of-range strategy keeps the default
        store.getNode("CsvOptions").setProperty("emptyFieldImportStrategy", 7);
        assertEquals(EmptyFieldImportStrategy.MAKE_NULL, new CsvOptions(store).emptyFieldImportStrategy);
    }

    @Test
    void csvOptionsMapRoundTrip() {
        CsvOptions options = csv();
        Map<String, Object> map = options.toMap();
        // Enums become their names and arrays become lists, so the map holds only plain values.
        assertEquals(List.of("INT32", "DATE"), map.get("conversionTypes"));
        assertEquals("SKIP", map.get("emptyFieldImportStrategy"));
        // fromMap must rebuild an object equal to the original, so each field the map carries must
        // come back.
        assertEquals(options, CsvOptions.fromMap(map));
        // The copy constructor must also give an equal object.
        assertEquals(options, new CsvOptions(options));
        // options without conversion types, as they start
        assertEquals(new CsvOptions(), CsvOptions.fromMap(new CsvOptions().toMap()));
    }

    /**
     * Allows every type under t3 and lets the caller register converters. It checks that the
     * written XML carries version 1, adds an unknown element before reading it back, and requires
     * the result to equal the input.
     */
    private static <T> T xstreamRoundTrip(T options, Consumer<XStream> register) {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[] {"t3.**"});
        register.accept(xstream);
        String xml = xstream.toXML(options);
        assertTrue(xml.contains("<VERSION>1</VERSION>"), xml);
        @SuppressWarnings("unchecked")
        T read = (T) xstream.fromXML(xml.replace("</VERSION>", "</VERSION><unknownField><x>1</x></unknownField>"));
        assertEquals(options, read);
        return read;
    }

    @Test
    void optionsRoundTripThroughXStream() {
        // selectedFields survives XStream even though the PropertyStore drops it.
        assertEquals(List.of("a", "b.c"), xstreamRoundTrip(csv(), CsvOptions::registerConverters).selectedFields);

        JsonOptions json = new JsonOptions(ExportFormat.JSON_MONGOEXPORT);
        json.exportAsArray = true;
        assertEquals(ExportFormat.JSON_MONGOEXPORT, xstreamRoundTrip(json, JsonOptions::registerConverters).getExportFormat());

        SqlOptions sql = new SqlOptions();
        sql.sqlFormat = SqlFormat.ORACLE_12C;
        sql.schemaName = "hr";
        sql.tableName = null;
        // The mapping for field path a.b gets column name a_b, with the dot turned into an
        // underscore.
        SqlColumnMapping mapping = sql.getFieldMapping(new DocumentField("a.b", "b", CompareStatus.IDENTICAL));
        assertEquals("a_b", mapping.getColumnName());
        SqlOptions read = xstreamRoundTrip(sql, SqlOptions::registerConverters);
        // The mappings are keyed by field path and survive the round trip.
        assertEquals("a_b", read.getFieldMappings().get("a.b").getColumnName());
    }

    @Test
    void sqlOptionsMigrateTheLegacyFormatIndexOnce() {
        PropertyStore store = new PropertyStore();
        // A legacy index stored at the top of the store, outside any child node.
        store.setProperty("sqlFormatIndex", 99);
        store.setProperty("tableName", "people");
        SqlOptions options = new SqlOptions(store);
        // The test expects the index 99 to give ORACLE_12C.
        assertEquals(SqlFormat.ORACLE_12C, options.sqlFormat);
        assertEquals("people", options.tableName);
        // The legacy key is removed once it has been read, so the migration runs once; getInteger
        // then returns the default -1.
        assertEquals(-1, store.getInteger("sqlFormatIndex", -1));

        store.setProperty("sqlFormatIndex", -4);
        // A negative index of -4 gives MYSQL.
        assertEquals(SqlFormat.MYSQL, new SqlOptions(store).sqlFormat);

        // a stored name wins over the legacy index, and saving writes the name only
        store.setProperty("sqlFormatIndex", 2);
        store.setProperty("sqlFormat", SqlFormat.MSSQL_2016);
        options = new SqlOptions(store);
        assertEquals(SqlFormat.MSSQL_2016, options.sqlFormat);
        options.sqlFormat = SqlFormat.POSTGRE_9_2;
        options.save(store);
        // The format is saved as the enum name, as a string.
        assertEquals("POSTGRE_9_2", store.getProperty("sqlFormat", null));
        assertEquals(SqlFormat.POSTGRE_9_2, new SqlOptions(store).sqlFormat);
        assertEquals(-1, store.getInteger("sqlFormatIndex", -1));
    }

    @Test
    void summariesDescribeTheOptions() {
        CsvOptions csv = csv();
        StringBuilder buffer = new StringBuilder();
        csv.generateExportSummary(ExportFormat.CSV, buffer);
        // An export summary starts with the format name and lists the settings indented by a tab.
        // The tab delimiter appears as \t, and the selected fields come last.
        assertEquals("Export format:\n\tCSV\n\n\tDelimiter: \\t\n\tEncapsulator: '\n\tEscape control characters: false\n"
                + "\tLeave null fields empty: true\n\tAdd column headers: true\n\nSelected fields:\n\ta\n\tb.c\n", buffer.toString());
        // An import summary starts with a newline and has no header, and it describes the strategy
        // by its getDescription text.
        assertEquals("\n\tDelimiter: \\t\n\tEncapsulator: '\n\tEscape control characters: false\n\tHandle empty fields: "
                + EmptyFieldImportStrategy.SKIP.getDescription() + "\n\tDetect arrays: false\n\tInfer document structure: true"
                + "\n\tTrim leading spaces: false\n\tTrim trailing spaces: false\n\tSkip first <n> lines: 0", csv.getImportSummary());

        SqlOptions sql = new SqlOptions();
        sql.setSelectedFields(List.of(new DocumentField("a.b", "b", CompareStatus.IDENTICAL)));
        buffer.setLength(0);
        sql.generateExportSummary(ExportFormat.SQL, buffer);
        // With no dialect or table name set, the summary shows MySQL and the placeholder
        // table_name; only its start and end are checked.
        assertTrue(buffer.toString().startsWith("Export format:\n\tSQL\n\n\tDialect: MySQL\n\tTarget SQL Table Name: table_name\n"), buffer.toString());
        assertTrue(buffer.toString().endsWith("\n\nSelected fields:\n\ta.b\n"), buffer.toString());

        JsonOptions json = new JsonOptions();
        json.commaBetweenDocuments = true;
        buffer.setLength(0);
        json.generateExportSummary(ExportFormat.JSON_MONGOEXPORT, buffer);
        // The commas line appears only because commaBetweenDocuments is set.
        assertEquals("Export format:\n\tJSON Mongo Export Format\n\twith commas between documents\n", buffer.toString());
        // JsonOptions refuses any format that is not JSON, here CSV.
        assertThrows(IllegalArgumentException.class, () -> new JsonOptions(ExportFormat.CSV));
    }

    @Test
    void toolOptionsAnswerFromTheirOptions() {
        // A null option list counts as a server-level run.
        ToolOptions server = new ToolOptions(null);
        assertTrue(server.isServer());
        assertFalse(server.isDatabase());

        ToolOption db = new ToolOption("--db", "shop");
        ToolOptions options = new ToolOptions(List.of(db, new ToolOption("--collection", "orders"),
                new ToolOption("--db", "other"), new ToolOption("--stopOnError", null)));
        assertFalse(options.isServer());
        // A collection option is present as well, so this is a collection run and not a database
        // run; the database case below has --db alone.
        assertFalse(options.isDatabase());
        assertTrue(options.isCollection());
        // A flag option with a null value still counts as present.
        assertTrue(options.isStopOnError());
        assertFalse(options.isArchive());
        // --db appears twice, and the first value, shop, is the one returned.
        assertEquals("shop", options.getDatabase());
        assertEquals("orders", options.getCollection());
        // getOption returns a different instance than the one passed in.
        assertNotSame(db, options.getOption("--db").get());
        assertEquals(options, ToolOptions.fromMap(options.toMap()));

        ToolOptions database = new ToolOptions(List.of(db));
        assertTrue(database.isDatabase());
        assertNull(database.getCollection());
    }
}
