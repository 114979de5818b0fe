package t3.common.lic;

/**
 * A program version as major.minor.patch; notification suppression is stored against it.
 */
public final class Version {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * @return whether both name the same version
     */
    public boolean matches(Version other) {
        return other != null && major == other.major && minor == other.minor && patch == other.patch;
    }

    /**
     * @return e.g. "1.2.3"
     */
    public String toDisplayString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
