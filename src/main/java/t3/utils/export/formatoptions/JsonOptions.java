/*
 * Holds the choice between the JSON mongo shell and mongoexport formats, plus two flags for how
 * documents are separated, and writes them into an export summary. The format is checked at
 * construction, and equals and hashCode cover all three fields.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

import t3.utils.export.ExportFormat;
import t3.utils.export.ExportOptions;

public class JsonOptions implements ExportOptions {
    ExportFormat exportFormat;
    public boolean commaBetweenDocuments;
    public boolean exportAsArray;

    public JsonOptions(ExportFormat exportFormat) {
        // Validate.isTrue throws IllegalArgumentException for any format whose isJson flag is
        // false.
        Validate.isTrue(exportFormat.isJson, "format must be if type Json");
        this.exportFormat = exportFormat;
    }

    public JsonOptions() {
        this(ExportFormat.JSON_MONGO_SHELL);
    }

    /**
     * @return the format associated with this Options instance.
     */
    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    @Override
    public void generateExportSummary(ExportFormat exportFormat, StringBuilder buffer) {
        buffer.append("Export format:\n\t");
        // The parameter shadows the field, so the label follows the caller's argument; any format
        // other than JSON_MONGOEXPORT is labelled as shell format.
        buffer.append(exportFormat == ExportFormat.JSON_MONGOEXPORT ? "JSON Mongo Export Format" : "JSON Mongo Shell Format");
        // exportAsArray wins, so the commas line appears only when exporting as an array is off.
        if (this.exportAsArray) {
            buffer.append("\n\tas array\n");
        } else if (this.commaBetweenDocuments) {
            buffer.append("\n\twith commas between documents\n");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JsonOptions that = (JsonOptions) o;
        return commaBetweenDocuments == that.commaBetweenDocuments &&
                exportAsArray == that.exportAsArray &&
                exportFormat == that.exportFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(commaBetweenDocuments, exportAsArray, exportFormat);
    }

    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new JsonOptionsConverter());
        xstream.aliasType("JsonOptions", JsonOptions.class);
    }
}
