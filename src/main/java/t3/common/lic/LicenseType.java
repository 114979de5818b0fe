package t3.common.lic;

/**
 * The kind of a registered licence; UNDEFINED until one is set.
 */
public enum LicenseType {
    UNDEFINED
}
