/*
 * Ties SqlOptions to the versioned converter and registers DefaultOptionsFactory as the handler
 * that writes and reads these options.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import t3.utils.VersionedConverter;
import t3.utils.VersionedHandler;

public class SqlOptionsConverter extends VersionedConverter {

    protected SqlOptionsConverter() {
        super(SqlOptions.class);
    }

    @Override
    protected void populateConverters(Map<Integer, Supplier<VersionedHandler>> mappings) {
        // Keyed by VERSION, which is 1; each supplier call makes a new handler.
        mappings.put(DefaultOptionsFactory.VERSION, DefaultOptionsFactory::new);
    }
}
