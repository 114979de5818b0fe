package t3.utils.querytree;

/**
 * Something that would make an import fail, with a title and a description for the user.
 */
public class ValidationError {

    public final String title;

    public final String description;

    public ValidationError(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
