package t3.common.lic;

import com.google.common.base.Strings;

/**
 * Reading the notes field of a registered licence.
 */
final class LicenseNotes {

    private LicenseNotes() {
    }

    /**
     * @return whether the notes leave the licence a Core one: empty, or naming Core
     */
    static boolean isCoreNote(String notes) {
        return Strings.isNullOrEmpty(notes) || notes.toLowerCase().contains("core");
    }
}
