/*
 * Holds a registered license's fields and converts them to and from pipe-separated text. serialize
 * writes version 1: "v1", edition code, seat count or "sl", subscription flag, creation stamp,
 * start and end dates as dd.MM.yyyy, notes, customer name, customer company and a trailing "_";
 * toLegacyString writes the unversioned nine-field layout. parse2 chooses a reader from the
 * leading version field, and each reader fills a new instance through its setters, so the length
 * and pipe checks on names and notes also apply to parsed text. getStatus judges the record
 * against the host settings: subscription expiry first, then release date against the end date,
 * then the required edition.
 */
package t3.common.lic;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BiFunction;

import org.joda.time.DateTime;
import org.pmw.tinylog.Logger;

import t3.utils.Edition;
import t3.utils.TextUtils;
import t3.utils.AppLinks;

/**
 * A registered license, serialized in format version 0 or 1.
 */
public class RegisteredLicense implements License {

    /**
     * Settings that supply the host start time, release date and required edition used by
     * getStatus; the constructor rejects null.
     */
    private final LicenseSettings host;

    /**
     * Stays -1 until set; any value of zero or less maps to no editions.
     */
    private int editionCode = -1;
    private boolean subscription = false;
    private String timestamp;
    private String creationStamp;
    private String notes = "";

    private String customerName = "";
    private String customerCompany = "";

    private Date startDate;

    private Date endDate;
    private int seatCount;
    private LicenseType licenseType = LicenseType.UNDEFINED;
    private boolean siteLicense = false;


    // this date format is part of the license serialization format
    private static final DateFormat dateFormatter;
    /**
     * Written as the "v1" prefix by serialize, which parse2 reads back to choose parseV2.
     */
    private static final int VERSION = 1;

    static {
        // One formatter is shared by all instances through getDateFormatter; it both writes and
        // reads start and end dates, so the serialized date layout depends on this pattern.
        dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
    }

    RegisteredLicense(LicenseSettings host) {
        Preconditions.checkNotNull(host);
        this.host = host;

        // Every new instance, parsed ones included, gets a fresh creation stamp; parseV2 then
        // overwrites it from the text, while parseV1 keeps the fresh one.
        setCreationStamp(new DateTime().toString("ddMMYY/HH:mm:ss.SSS"));
    }

    public String getTimestamp() {
        return timestamp;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isRecurring() {
        return isSubscription() && getNotes().toLowerCase().startsWith("sub")
                || getNotes().toLowerCase().startsWith("annual");
    }

    public void setSubscription(boolean recurring) {
        this.subscription = recurring;
    }

    public DateFormat getDateFormatter() {
        return dateFormatter;
    }

    public String getEditionCode() {
        return Integer.toString(editionCode);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        final List<Edition> list = new ArrayList<>();
        if (editionCode <= 0) {
            return EnumSet.noneOf(Edition.class);
        }
        // each digit of the edition code maps to an edition
        Integer.toString(editionCode).chars().forEach(aCharacter -> {
            switch (aCharacter - '0') {
                case 1:
                case 3:
                case 7:
                    list.add(Edition.PRO);
                    break;
                case 2:
                    list.add(Edition.CORE);
                    break;
                case 5:
                    list.add(Edition.ENTERPRISE);
                    break;
                default:
                    break;
            }
        });
        // EnumSet.copyOf on a plain list throws when the list is empty, so the empty case is
        // handled separately.
        if (list.isEmpty()) {
            return EnumSet.noneOf(Edition.class);
        } else {
            return EnumSet.copyOf(list);
        }
    }


    public void setEditionCode(int editionCode) {
        this.editionCode = editionCode;
    }

    @Override
    public boolean isNotCoreEdition() {
        return !isCoreEdition();
    }

    @Override
    public boolean isCoreEdition() {
        // allMatch is true on an empty set, so a code with no mapped digits still counts as
        // core-only and the result then depends only on the notes.
        boolean onlyCore = getEditions().stream().allMatch(edition -> edition == Edition.CORE);
        return LicenseNotes.isCoreNote(this.notes) && onlyCore;
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    /**
     * @return the customer name, or an empty string if it is not set
     */
    @Deprecated
    public String getCustomerName() {
        return customerName != null ? customerName : "";
    }

    @Override
    public boolean isRegistered() {
        return true;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public boolean isSiteLicense() {
        return siteLicense;
    }

    public void setSiteLicense(boolean siteLicense) {
        this.siteLicense = siteLicense;
    }

    public void setCustomerName(String customerName) throws IllegalArgumentException {
        // The setter rejects bad input with the validator's message; the corrected value the
        // validator suggests is not applied.
        ValidationResult result = RegisteredLicense.validateCustomerName(customerName);
        if (!result.isValid()) {
            throw new IllegalArgumentException(result.getErrorMessage());
        }
        this.customerName = customerName;
    }

    /**
     * @return the customer company, or an empty string if it is not set
     */
    @Deprecated
    public String getCustomerCompany() {
        return customerCompany != null ? customerCompany : "";
    }

    public void setCustomerCompany(String customerCompany) {
        ValidationResult result = RegisteredLicense.validateCustomerCompany(customerCompany);
        if (!result.isValid()) {
            throw new IllegalArgumentException(result.getErrorMessage());
        }
        this.customerCompany = customerCompany;
    }

    public static ValidationResult validateCustomerName(String toValidate) {
        // Length is checked first, and the pipe check runs on the value that step returns.
        return RegisteredLicense.validate("customerName", toValidate,
                RegisteredLicense::checkMaxLength, RegisteredLicense::checkNoPipes);
    }

    public static ValidationResult validateCustomerCompany(String toValidate) {
        return RegisteredLicense.validate("customerCompany", toValidate,
                RegisteredLicense::checkMaxLength, RegisteredLicense::checkNoPipes);
    }

    public static ValidationResult validateNotes(String toValidate) {
        return RegisteredLicense.validate("notesField", toValidate,
                RegisteredLicense::checkNoPipes);
    }

    private static ValidationResult checkMaxLength(String validatedFieldName, String toValidate) {
        // Rejects more than 48 characters; the suggested corrected value is cut to the first 40.
        if (toValidate.length() > 48) {
            return ValidationResult.invalid(toValidate, toValidate.substring(0, Math.min(40, toValidate.length())),
                    validatedFieldName + " is too long (longer than 48 characters). ");
        } else {
            return ValidationResult.valid(toValidate);
        }
    }

    private static ValidationResult checkNoPipes(String validatedFieldName, String toValidate) {
        // The pipe is the field separator in serialize, so a pipe inside a field would shift every
        // later field when parsed; the suggestion replaces each pipe with '-'.
        if (toValidate.contains("|")) {
            return ValidationResult.invalid(toValidate, toValidate.replaceAll("\\|", "-"),
                    validatedFieldName + " cannot contain the character '|'. ");
        }
        return ValidationResult.valid(toValidate);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    // This returns a string that can be reasonably displayed to the user.
    public String getDisplayName() {
        // Example: company "C" and name "N" gives "C [N]"; if only one is set, that one is
        // returned alone.
        if (Strings.isNullOrEmpty(customerName)) {
            return customerCompany;
        } else if (Strings.isNullOrEmpty(customerCompany)) {
            return customerName;
        } else {
            return String.format("%s [%s]", customerCompany, customerName);
        }
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public String toString() {
        return serialize();
    }


    public String serialize() {
        // Field order must match the indexes read in parseV2; the trailing "_" keeps the split
        // array at 11 entries even when the company is empty, since String.split drops trailing
        // empty strings.
        return String.format(
                "v" + RegisteredLicense.VERSION + "|%s|%s|%b|%s|%s|%s|%s|%s|%s|_",
                this.getEditionCode(),
                siteLicense ? "sl" : "" + this.getSeatCount(),
                this.isSubscription(),
                this.getCreationStamp(),
                this.getStartDate() != null ? this.getDateFormatter().format(this.getStartDate()) : "",
                this.getEndDate() != null ? this.getDateFormatter().format(this.getEndDate()) : "",
                this.getNotes(),
                this.getCustomerName(),
                this.getCustomerCompany()
        );
    }

    public String toLegacyString() {
        // Nine fields matching parseV1: the second is always 0, and there are no notes, creation
        // stamp or site flag, so those are lost in this form.
        return String.format("%s|%d|%d|%b|%s|%s|%s|%s|01.01.2000 00:00:00", this.getEditionCode(),
                0,
                this.getSeatCount(),
                this.isSubscription(),
                this.getCustomerName(),
                this.getCustomerCompany(),
                this.getStartDate() != null ? this.getDateFormatter().format(this.getStartDate()) : "",
                this.getEndDate() != null ? this.getDateFormatter().format(this.getEndDate()) : "");
    }

    static RegisteredLicense parse2(LicenseSettings host, String str) {
        // Splits once and passes the array on, so the readers index the same fields that
        // readVersion saw.
        String[] split = split(str);
        int version = readVersion(split);
        if (0 == version) {
            return parseV1(host, split);
        } else if (1 == version) {
            return parseV2(host, split);
        }
        // Any version other than 0 or 1 yields null, as do malformed fields in either reader.
        return null;
    }

    private static String[] split(String str) {
        return str.split("\\|");
    }

    private static int readVersion(String[] split) {
        int version = 0; // By default we assume files without version specifiers are of version 0
        // A first field such as "vX" that is not a number is logged and leaves the version at 0,
        // so the text is then read as the nine-field layout.
        if (split.length > 0 && split[0].startsWith("v")) {
            try {
                version = Integer.parseInt(split[0].substring(1));
            } catch (NumberFormatException e) {
                Logger.error(e, "Failed to read the version of the license file from {0}", split[0]);
            }

        }
        return version;
    }

    public static boolean isLegacyFormat(String str) {
        int version = readVersion(split(str));
        return version > 1;
    }

    private static RegisteredLicense parseV1(LicenseSettings host, String[] attr) {
        RegisteredLicense rec = new RegisteredLicense(host);
        // Layout: 0 edition code, 1 unused, 2 seats, 3 subscription, 4 name, 5 company, 6 start, 7
        // end; field 8 is ignored.
        if (attr.length != 9) {
            return null;
        }
        try {
            rec.setEditionCode(Integer.valueOf(attr[0]));
            rec.setSeatCount(Integer.valueOf(attr[2]));
        } catch (NumberFormatException e) {
            Logger.error(e, "Number Formatting Issue");
            return null;
        }

        // Any text other than exactly "true" reads as false.
        rec.setSubscription(attr[3].equals("true"));
        // The validating setters are not wrapped in a catch, so a name or company over 48
        // characters escapes as IllegalArgumentException instead of a null return.
        rec.setCustomerName(attr[4]);
        rec.setCustomerCompany(attr[5]);
        try {
            rec.setStartDate(rec.getDateFormatter().parse(attr[6]));
            rec.setEndDate(rec.getDateFormatter().parse(attr[7]));
        } catch (ParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }
        return rec;
    }

    private static RegisteredLicense parseV2(LicenseSettings host, String[] attr) {
        RegisteredLicense rec = new RegisteredLicense(host);
        // Index 0 holds "vN" and index 10 the "_" end marker, so the data fields are 1 to 9.
        if (attr.length != 11) {
            return null;
        }
        try {
            rec.setEditionCode(Integer.valueOf(attr[1]));
            // "sl" marks a site license; the seat count is then left at its default of 0.
            if (attr[2].equals("sl")) {
                rec.setSiteLicense(true);
            } else {
                rec.setSiteLicense(false);
                rec.setSeatCount(Integer.valueOf(attr[2]));
            }
        } catch (NumberFormatException e) {
            Logger.error(e, "Number Formatting Issue");
            return null;
        }

        rec.setSubscription(attr[3].equals("true"));

        // Replaces the stamp the constructor set, so a parsed license keeps its original creation
        // time.
        rec.setCreationStamp(attr[4]);
        try {
            rec.setStartDate(rec.getDateFormatter().parse(attr[5]));
            rec.setEndDate(rec.getDateFormatter().parse(attr[6]));
        } catch (ParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }

        // These go through the validating setters, so an over-long name or company throws rather
        // than returning null.
        rec.setNotes(attr[7]);
        rec.setCustomerName(attr[8]);
        rec.setCustomerCompany(attr[9]);
        return rec;
    }

    public void setNotes(String notes) {
        ValidationResult result = RegisteredLicense.validateNotes(notes);
        if (!result.isValid()) {
            throw new IllegalArgumentException(result.getErrorMessage());
        }
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreationStamp() {
        return creationStamp;
    }

    public void setCreationStamp(String creationStamp) {
        this.creationStamp = creationStamp;
    }

    @Override
    public Object accept(LicenseVisitor v) {
        return v.visit(this);
    }

    /**
     * @return whether the license is active or expired
     */
    @Override
    public LicenseStatus getStatus() {
        Calendar cal = new GregorianCalendar();
        // Dates parse to midnight, so adding 23 hours 59 minutes keeps the license valid until
        // 23:59 on its last day.
        cal.setTime(this.getEndDate());
        cal.add(Calendar.HOUR, 23);
        cal.add(Calendar.MINUTE, 59);
        Date endDateTime = cal.getTime();

        // Only subscriptions expire by the host start time; any license is also rejected when the
        // running release is dated after the end date.
        if (isSubscription() && host.getHost().getStartTime().compareTo(endDateTime) > 0
        ) {
            return LicenseStatus.invalid("License expired on " + TextUtils.formatDate(endDateTime),
                    "Thank you for using Studio 3T. This license expired on " + TextUtils.formatDate(endDateTime)
                            + ".\n\nTo continue using Studio 3T, you will need to purchase a license key.\n"
                            + "Please visit " + AppLinks.STUDIO_3T_OVERVIEW + " to find out more about available licensing options.\n\n"
                            + "If you need more time, please email us at " + AppLinks.SUPPORT_EMAIL + " and we’ll help you out."
            );

        } else if (host.getHost().getReleaseDate().compareTo(endDateTime) > 0) {
            return LicenseStatus.invalid("Your free upgrade period has expired", "It looks like you are trying to use a version of Studio 3T which was released after the expiration date of your free updates period.\n\nTo continue using this version and future new versions of Studio 3T, you will need to renew your license. Please email us at " + AppLinks.SALES_EMAIL + " to receive your renewal discount.");
        }

        // With no required edition in the settings, any license that passed the date checks is
        // reported active.
        if (host.getRequiredEdition().isPresent() && !getEditions().contains(host.getRequiredEdition().get())) {
            return LicenseStatus.invalid("License key not valid for this edition of Studio 3T", "");
        } else {
            return LicenseStatus.valid("Active");
        }
    }

    @Deprecated
    public static RegisteredLicense createEnterprise() {
        return new RegisteredLicense(new LicenseBuilder(Edition.ENTERPRISE).build());
    }

    private static ValidationResult validate(String validatedFieldName, String toValidate, BiFunction<String, String, ValidationResult>... validators) {
        // Validators run in order, each on the value the previous one returned; a failure keeps
        // the original input as the rejected value and adds its message, separated by a space.
        // Example: a 50-character name with a pipe in its first 40 characters is cut to 40, then
        // its pipe is replaced, and both messages are kept.
        ValidationResult result = ValidationResult.valid(toValidate);
        for (BiFunction validator : validators) {
            ValidationResult iterationValidation = (ValidationResult) validator.apply(validatedFieldName, result.getValue());
            if (!iterationValidation.isValid()) {
                result = ValidationResult.invalid(toValidate,
                        iterationValidation.getValue(),
                        result.errorMessage + " " + iterationValidation.errorMessage);
            }
        }
        return result;
    }
}
