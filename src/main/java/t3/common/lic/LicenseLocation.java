package t3.common.lic;

/**
 * Where in the program a licence action was started.
 */
public enum LicenseLocation {
    NOTIFICATION_BAR
}
