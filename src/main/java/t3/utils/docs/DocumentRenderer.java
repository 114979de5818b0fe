/*
 * Each renderer holds one Converter. Its convert writes the document's JSON with the one static
 * settings object and wraps the text in a Rendered, whose constructor is package-private, so only
 * this code makes them.
 */
package t3.utils.docs;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Turns documents into the text a preview shows: indented JSON in relaxed mode.
 */
public class DocumentRenderer {

    /**
     * Built once when the class loads and read by every convert call.
     */
    private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder()
            .outputMode(JsonMode.RELAXED)
            .indent(true)
            .build();

    private final Converter converter = new Converter();

    public Converter getConverter() {
        return converter;
    }

    public static class Converter {

        public Rendered convert(Document document) {
            return new Rendered(document.toJson(SETTINGS));
        }
    }

    public static class Rendered {

        public final String text;

        Rendered(String text) {
            this.text = text;
        }
    }
}
