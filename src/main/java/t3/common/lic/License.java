package t3.common.lic;

import java.util.EnumSet;

import t3.utils.Edition;

/**
 * A licence the program can run under: a registered licence, a non-commercial record, or none.
 */
public interface License {

    /**
     * No licence held; its status is invalid.
     */
    License NONE = new License() {
        @Override
        public EnumSet<Edition> getEditions() {
            return EnumSet.noneOf(Edition.class);
        }

        @Override
        public boolean isCoreEdition() {
            return false;
        }

        @Override
        public String getName() {
            return "NONE";
        }

        @Override
        public boolean isRegistered() {
            return false;
        }

        @Override
        public LicenseStatus getStatus() {
            return LicenseStatus.invalid("No license", "");
        }
    };

    EnumSet<Edition> getEditions();

    boolean isCoreEdition();

    default boolean isNotCoreEdition() {
        return !isCoreEdition();
    }

    String getName();

    boolean isRegistered();

    default Object accept(LicenseVisitor v) {
        return v.visit(this);
    }

    LicenseStatus getStatus();
}
