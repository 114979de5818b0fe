package t3.common.lic;

/**
 * The result of validating a field: the value (corrected where invalid) and the error message.
 */
public final class ValidationResult {

    private final boolean valid;
    private final String value;
    final String errorMessage;

    private ValidationResult(boolean valid, String value, String errorMessage) {
        this.valid = valid;
        this.value = value;
        this.errorMessage = errorMessage;
    }

    public static ValidationResult valid(String value) {
        return new ValidationResult(true, value, "");
    }

    /**
     * @param original the value that was validated
     * @param corrected the value made valid
     */
    public static ValidationResult invalid(String original, String corrected, String errorMessage) {
        return new ValidationResult(false, corrected, errorMessage);
    }

    public boolean isValid() {
        return valid;
    }

    public String getValue() {
        return value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
