/*
 * Plugs CsvOptions into the versioned XStream converter, mapping DefaultOptionsFactory.VERSION to
 * a supplier that creates a new DefaultOptionsFactory handler.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.VersionedConverter;
import t3.utils.VersionedHandler;

public class CsvOptionsConverter extends VersionedConverter {

    protected CsvOptionsConverter() {
        super(CsvOptions.class);
    }

    @Override
    protected void populateConverters(Map<Integer, Supplier<VersionedHandler>> mappings) {
        mappings.put(DefaultOptionsFactory.VERSION, DefaultOptionsFactory::new);
    }
}
