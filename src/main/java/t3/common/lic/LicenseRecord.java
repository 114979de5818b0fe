/*
 * Holds a non-commercial Core licence record and converts it to and from its stored text: create
 * starts a fresh record, parse reads stored text back, and toString writes the same six fields in
 * the same order, so parse(toString()) restores the record. Of the fields, only the invalid flag
 * can change after construction, and getStatus reports only that flag; expiry and host are exposed
 * for other code to compare.
 */
package t3.common.lic;

import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import t3.utils.Edition;

/**
 * The non-commercial licence record of the Core edition, issued for one host. Its stored text is
 * "NC|issued (epoch ms)|host id|compliant|invalid|time limit (days, 0 for none)".
 */
class LicenseRecord implements License {

    /**
     * How long an issued record lasts.
     */
    static final int TIME_LIMIT_DAYS = 365;

    /**
     * First field of every stored text; parse rejects text that does not start with it.
     */
    private static final String PREFIX = "NC";

    private final Date issued;
    private final HostId hostId;
    private final boolean compliant;
    /**
     * Not final: setInvalid can mark a record after it was built, and toString then stores the new
     * value.
     */
    private boolean invalid;
    private final int timeLimitDays;

    private LicenseRecord(Date issued, HostId hostId, boolean compliant, boolean invalid, int timeLimitDays) {
        this.issued = issued;
        this.hostId = hostId;
        this.compliant = compliant;
        this.invalid = invalid;
        this.timeLimitDays = timeLimitDays;
    }

    /**
     * @param compliant whether the user confirmed the non-commercial use
     */
    static LicenseRecord create(Date issued, HostId hostId, boolean compliant) {
        // A new record starts out valid, with the full time limit.
        return new LicenseRecord(issued, hostId, compliant, false, TIME_LIMIT_DAYS);
    }

    /**
     * @return the record the text stores, or null where it is not such a text
     */
    static LicenseRecord parse(String text) {
        // The -1 limit keeps trailing empty fields, so "NC|1|h|true|false|" still gives six fields
        // and then fails at Integer.parseInt instead of being miscounted.
        String[] fields = text.split("\\|", -1);
        // The flags are checked strictly because Boolean.parseBoolean would turn any other text,
        // such as "yes", into false without complaint.
        if (fields.length != 6 || !PREFIX.equals(fields[0]) || !isBoolean(fields[3]) || !isBoolean(fields[4])) {
            return null;
        }
        try {
            // A number field that is not an integer, or does not fit a long or an int, throws
            // NumberFormatException and yields null, like any other malformed text.
            return new LicenseRecord(new Date(Long.parseLong(fields[1])), new HostId(fields[2]),
                    Boolean.parseBoolean(fields[3]), Boolean.parseBoolean(fields[4]), Integer.parseInt(fields[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isBoolean(String text) {
        return "true".equals(text) || "false".equals(text);
    }

    @Override
    public String toString() {
        return String.join("|", PREFIX, Long.toString(issued.getTime()), hostId.toString(),
                Boolean.toString(compliant), Boolean.toString(invalid), Integer.toString(timeLimitDays));
    }

    HostId getHostId() {
        return hostId;
    }

    boolean isInvalid() {
        return invalid;
    }

    void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * A limit of 0 or below means the record does not expire.
     */
    boolean isTimeLimited() {
        return timeLimitDays > 0;
    }

    /**
     * Adds the limit in milliseconds to the issue time: issued at 0 ms with 365 days gives
     * 31,536,000,000 ms. With a limit of 0 the expiry equals the issue time.
     */
    Date getExpiryDate() {
        return new Date(issued.getTime() + TimeUnit.DAYS.toMillis(timeLimitDays));
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.CORE);
    }

    @Override
    public boolean isCoreEdition() {
        return true;
    }

    @Override
    public String getName() {
        return "NON-COMMERCIAL";
    }

    @Override
    public boolean isRegistered() {
        return false;
    }

    @Override
    public LicenseStatus getStatus() {
        // Only the flag decides the result; an expired or foreign-host record reports invalid only
        // once setInvalid(true) has been called on it.
        if (invalid) {
            return LicenseStatus.invalid("Non-commercial license not valid",
                    "This non-commercial license has expired or was issued for another machine.");
        }
        return LicenseStatus.valid("Non-commercial");
    }
}
