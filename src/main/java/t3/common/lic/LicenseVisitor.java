package t3.common.lic;

/**
 * Visits a licence by its kind; registered licences go to the general visit unless overridden.
 */
public interface LicenseVisitor {

    Object visit(License license);

    default Object visit(RegisteredLicense license) {
        return visit((License) license);
    }
}
