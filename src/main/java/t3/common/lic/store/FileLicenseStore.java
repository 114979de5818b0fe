/*
 * Stores each licence value as UTF-8 text in the file "<fingerprint>.lic" in the settings folder.
 * A missing file and a failed read both give null, so callers see them alike; write and remove
 * pass IO failures on to the caller.
 */
package t3.common.lic.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Keeps each value in a file named by its fingerprint in the settings folder.
 */
class FileLicenseStore implements LicenseStore {

    /**
     * The settings folder is looked up on every call, not fixed when the store is built.
     */
    private Path file(String fingerprint) {
        return AppSettings.getSettingsDir().resolve(fingerprint + ".lic");
    }

    @Override
    public String read(String fingerprint) {
        Path file = file(fingerprint);
        // A missing file means nothing is stored, so it gives null without a warning.
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The read failure is logged and reported as "nothing stored".
            Logger.warn(e, "Unable to read {0}", file);
            return null;
        }
    }

    @Override
    public void write(String fingerprint, String value) throws IOException {
        Path file = file(fingerprint);
        // The settings folder may not exist yet; Files.write replaces any earlier content of the
        // file.
        Files.createDirectories(file.getParent());
        Files.write(file, value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void remove(String fingerprint) throws IOException {
        Files.deleteIfExists(file(fingerprint));
    }

    @Override
    public String toString() {
        return "file store in " + AppSettings.getSettingsDir();
    }
}
