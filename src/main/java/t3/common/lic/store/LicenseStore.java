package t3.common.lic.store;

import java.io.IOException;

/**
 * A place that keeps licence values, one per fingerprint.
 */
public interface LicenseStore {

    /**
     * @return the value kept for the fingerprint, or null if none
     */
    String read(String fingerprint);

    void write(String fingerprint, String value) throws IOException;

    void remove(String fingerprint) throws IOException;
}
