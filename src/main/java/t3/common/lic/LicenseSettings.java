package t3.common.lic;

import java.util.Optional;

import t3.utils.Edition;

/**
 * What a registered licence is checked against: the host and the edition it must cover, if any.
 */
public final class LicenseSettings {

    private final LicenseHost host;
    private final Edition requiredEdition;

    LicenseSettings(LicenseHost host, Edition requiredEdition) {
        this.host = host;
        this.requiredEdition = requiredEdition;
    }

    public LicenseHost getHost() {
        return host;
    }

    public Optional<Edition> getRequiredEdition() {
        return Optional.ofNullable(requiredEdition);
    }
}
