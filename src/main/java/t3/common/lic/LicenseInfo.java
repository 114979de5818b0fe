package t3.common.lic;

/**
 * What the licence messages need to know of the running licence.
 */
public interface LicenseInfo {

    /**
     * @return whether the user may confirm non-commercial use
     */
    boolean isNonCommercialAllowed();

    /**
     * @return whether a valid non-commercial licence is held
     */
    boolean isNonCommercialConfirmed();

    LicenseGroup getGroup();
}
