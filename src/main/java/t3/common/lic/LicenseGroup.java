package t3.common.lic;

/**
 * The group a licence falls in, which picks the variant of the links shown to it.
 */
public enum LicenseGroup {
    GROUP_A,
    GROUP_B
}
