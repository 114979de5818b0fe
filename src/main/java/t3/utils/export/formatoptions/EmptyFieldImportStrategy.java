package t3.utils.export.formatoptions;

/**
 * What a CSV import makes of an empty field. CsvOptions stores the ordinal, so new constants go
 * at the end.
 */
public enum EmptyFieldImportStrategy {
    MAKE_NULL("Import as null"),
    MAKE_EMPTY_STRING("Import as empty string"),
    SKIP("Leave the field out of the document");

    private final String description;

    EmptyFieldImportStrategy(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
