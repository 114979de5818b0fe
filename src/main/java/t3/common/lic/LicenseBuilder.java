package t3.common.lic;

import t3.utils.Edition;

/**
 * Builds the settings that licences are checked against on this host for an edition.
 */
public final class LicenseBuilder {

    private final Edition edition;

    public LicenseBuilder(Edition edition) {
        this.edition = edition;
    }

    public LicenseSettings build() {
        return new LicenseSettings(LicenseHost.current(), edition);
    }
}
