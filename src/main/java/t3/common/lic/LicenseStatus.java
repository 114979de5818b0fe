package t3.common.lic;

/**
 * Whether a licence may be used, with a title and a message to show the user.
 */
public final class LicenseStatus {

    private final boolean valid;
    private final String title;
    private final String message;

    private LicenseStatus(boolean valid, String title, String message) {
        this.valid = valid;
        this.title = title;
        this.message = message;
    }

    public static LicenseStatus valid(String title) {
        return new LicenseStatus(true, title, "");
    }

    public static LicenseStatus invalid(String title, String message) {
        return new LicenseStatus(false, title, message);
    }

    public boolean isValid() {
        return valid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
