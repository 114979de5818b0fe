/*
 * Tests stored trial records, the non-commercial flag and registered licence texts. Each test
 * points the settings directory at a fresh JUnit temp directory, so a test sees only the store
 * files it writes itself. LicenseHost supplies the host id, the current time and the release date,
 * and the tests pass other hosts or later times to check validity. RegisteredLicense texts are
 * parsed with settings from LicenseBuilder or from a LicenseSettings built around such a host. The
 * tests then check round trips, corrections made by validation, editions decoded from codes and
 * the status titles.
 */
package t3.common.lic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.Edition;
import t3.utils.LicenseSupport;

class LicenseTest {

    // Registered licence texts in the formats RegisteredLicense.parse2 and serialize define.
    private static final String V0 = "25|0|3|true|Jane Doe|Acme|01.01.2018|31.12.2018|01.01.2000 00:00:00";
    private static final String V1 = "v1|5|sl|false|010118/10:00:00.000|01.01.2018|31.12.2018|annual|Jane|Acme|_";

    /**
     * JUnit creates this directory afresh for each test, which keeps storeFiles from seeing
     * another test's record.
     */
    @TempDir
    Path dir;

    private final HostId hostId = new HostId("host-a");

    @BeforeEach
    void settingsInTempDir() {
        // Must run before any LicenseManager or LicenseSupport reads the settings location, or
        // they would use the real settings directory.
        System.setProperty("t3.settings.dir", dir.toString());
    }

    /**
     * The start time stands for "now" in the license checks, so a later Date simulates time
     * passing without waiting.
     */
    private static LicenseHost host(HostId id, Date start, Date release) {
        return new LicenseHost(id, start, release);
    }

    /**
     * Parsed in the default time zone, which is also what the status titles are compared against.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(text);
    }

    /**
     * Files.list keeps the directory open until its stream is closed, hence the
     * try-with-resources.
     */
    private List<Path> storeFiles() throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.collect(Collectors.toList());
        }
    }

    @Test
    void issuedRecordIsStoredEncryptedAndLoadedOnTheSameHost() throws Exception {
        new LicenseManager(host(hostId, new Date(), LicenseHost.RELEASE_DATE)).issueLicense(true);

        List<Path> files = storeFiles();
        assertEquals(1, files.size());
        String stored = Files.readString(files.get(0));
        // Neither the host id nor the record prefix may appear in the file, which shows the record
        // is not written as plain text; the stored text is the failure message.
        assertFalse(stored.contains("host-a") || stored.contains("NC|"), stored);

        // A second manager for the same host reads the file back, so the check covers loading and
        // not only what is held in memory.
        License loaded = new LicenseManager(host(hostId, new Date(), LicenseHost.RELEASE_DATE)).getLicense();
        assertEquals("NON-COMMERCIAL", loaded.getName());
        assertTrue(loaded.getStatus().isValid());
    }

    @Test
    void recordIsInvalidOnAnotherHostOrAfterExpiry() {
        Date now = new Date();
        new LicenseManager(host(hostId, now, LicenseHost.RELEASE_DATE)).issueLicense(true);
        // The record was issued for host-a, so a manager for host-b must find it invalid.
        assertFalse(new LicenseManager(host(new HostId("host-b"), now, LicenseHost.RELEASE_DATE)).getLicense().getStatus().isValid());
        // the refreshed record is stored invalid, so it stays invalid on its own host
        assertFalse(new LicenseManager(host(hostId, now, LicenseHost.RELEASE_DATE)).getLicense().getStatus().isValid());

        // A new record is issued because the one before is now stored invalid and would hide
        // whether expiry alone invalidates it.
        new LicenseManager(host(hostId, now, LicenseHost.RELEASE_DATE)).issueLicense(true);
        // One day beyond the record's time limit, e.g. a limit of N days gives N + 1 days after
        // issue.
        Date afterExpiry = new Date(now.getTime() + TimeUnit.DAYS.toMillis(LicenseRecord.TIME_LIMIT_DAYS + 1));
        assertFalse(new LicenseManager(host(hostId, afterExpiry, LicenseHost.RELEASE_DATE)).getLicense().getStatus().isValid());
    }

    @Test
    void damagedOrRemovedStoreGivesNone() throws Exception {
        LicenseManager manager = new LicenseManager(host(hostId, new Date(), LicenseHost.RELEASE_DATE));
        manager.issueLicense(true);
        Path file = storeFiles().get(0);
        // Each damaged text overwrites the one file in place; loading must give License.NONE
        // rather than throw.
        for (String damaged : new String[] {"not base64 !", "AAAAAAAAAAAAAAAAAAAAAA=="}) {
            Files.writeString(file, damaged);
            assertSame(License.NONE, new LicenseManager(host(hostId, new Date(), LicenseHost.RELEASE_DATE)).getLicense());
        }

        manager.issueLicense(true);
        // Deleting the store must leave the directory empty and loading must then fall back to
        // License.NONE.
        manager.removeStored();
        assertTrue(storeFiles().isEmpty());
        assertSame(License.NONE, new LicenseManager(host(hostId, new Date(), LicenseHost.RELEASE_DATE)).getLicense());
        // A record text that does not parse gives null, not a partly filled record.
        assertNull(LicenseRecord.parse("NC|12|host|true|maybe|365"));
    }

    @Test
    void confirmedNonCommercialUseIsSeenByAFreshLicenseSupport() {
        // The fresh settings directory means no confirmation exists yet, so the first check must
        // be false.
        assertFalse(LicenseSupport.hasNonCommercialLicense());
        LicenseSupport.confirmNonCommercialUse();
        assertTrue(LicenseSupport.hasNonCommercialLicense());
        assertTrue(LicenseSupport.getLicenseInfo().isNonCommercialConfirmed());
        assertFalse(LicenseSupport.isEnterpriseLicensed());
    }

    @Test
    void parsesV0AndV1AndRoundTrips() {
        // Settings from the builder for the core edition are enough to parse; their status is not
        // checked here.
        LicenseSettings settings = new LicenseBuilder(Edition.CORE).build();
        RegisteredLicense v0 = RegisteredLicense.parse2(settings, V0);
        // The legacy text decodes to two editions, a seat count and the subscription flag.
        assertEquals(EnumSet.of(Edition.CORE, Edition.ENTERPRISE), v0.getEditions());
        assertEquals(3, v0.getSeatCount());
        assertTrue(v0.isSubscription());
        // The display name puts the company first and the customer name in square brackets.
        assertEquals("Acme [Jane Doe]", v0.getDisplayName());
        // toLegacyString rebuilds the original text exactly, while serialize writes the newer
        // form, which must survive parse-then-serialize unchanged.
        assertEquals(V0, v0.toLegacyString());
        String serialized = v0.serialize();
        assertEquals(serialized, RegisteredLicense.parse2(settings, serialized).serialize());

        RegisteredLicense v1 = RegisteredLicense.parse2(settings, V1);
        assertTrue(v1.isSiteLicense());
        assertEquals("annual", v1.getNotes());
        // A text already in the newer form comes back from serialize character for character.
        assertEquals(V1, v1.serialize());
    }

    @Test
    void malformedTextsGiveNull() {
        LicenseSettings settings = new LicenseBuilder(Edition.CORE).build();
        // Each variant breaks one thing: a dropped field, letters where a number stands, an
        // unknown marker, an unreadable or empty date, or an unknown version tag.
        for (String text : new String[] {
                V0.replace("|Acme|", "|"), V1.replace("|_", ""), V0.replace("|3|", "|x|"), V1.replace("v1|5", "v1|five"),
                V1.replace("|sl|", "|many|"), V0.replace("31.12.2018", "end"), V1.replace("01.01.2018", ""), V1.replace("v1", "v7") }) {
            // The text is the failure message, so a failure names the variant that was accepted.
            assertNull(RegisteredLicense.parse2(settings, text), text);
        }
    }

    @Test
    void validatesNameCompanyAndNotes() {
        String longName = "x".repeat(49);
        ValidationResult tooLong = RegisteredLicense.validateCustomerName(longName);
        assertFalse(tooLong.isValid());
        // 49 characters are refused, and the corrected value offered back is 40 characters long.
        assertEquals(40, tooLong.getValue().length());
        // each check runs on the value the one before corrected
        ValidationResult both = RegisteredLicense.validateCustomerCompany("a|" + longName);
        assertFalse(both.isValid());
        // "a|" plus 49 x's first has '|' replaced by '-', then is cut to 40 characters: "a-" and
        // 38 x's.
        assertEquals("a-" + "x".repeat(38), both.getValue());
        assertTrue(both.getErrorMessage().contains("too long") && both.getErrorMessage().contains("'|'"), both.getErrorMessage());
        assertTrue(RegisteredLicense.validateCustomerName("x".repeat(48)).isValid());
        // Notes take the 49 characters that names refuse, and only get '|' replaced.
        assertTrue(RegisteredLicense.validateNotes(longName).isValid());
        assertEquals("a-b", RegisteredLicense.validateNotes("a|b").getValue());

        RegisteredLicense license = RegisteredLicense.parse2(new LicenseBuilder(Edition.CORE).build(), V1);
        // The setters throw instead of correcting, so callers must validate before setting.
        assertThrows(IllegalArgumentException.class, () -> license.setCustomerName("a|b"));
        assertThrows(IllegalArgumentException.class, () -> license.setNotes("a|b"));
    }

    @Test
    void editionsFromEditionCode() {
        RegisteredLicense license = RegisteredLicense.parse2(new LicenseBuilder(Edition.CORE).build(), V1);
        Object[][] cases = {
                {137, EnumSet.of(Edition.PRO)}, {2, EnumSet.of(Edition.CORE)}, {52, EnumSet.of(Edition.CORE, Edition.ENTERPRISE)},
                {0, EnumSet.noneOf(Edition.class)}, {-1, EnumSet.noneOf(Edition.class)}, {489, EnumSet.noneOf(Edition.class)} };
        // Each code is set on the same license and its editions compared; codes 0, -1 and 489
        // decode to no edition.
        for (Object[] c : cases) {
            license.setEditionCode((Integer) c[0]);
            assertEquals(c[1], license.getEditions(), "code " + c[0]);
        }
        license.setEditionCode(2);
        license.setNotes("");
        assertTrue(license.isCoreEdition());
        license.setEditionCode(25);
        assertTrue(license.isNotCoreEdition());
    }

    @Test
    void statusOfRegisteredLicenses() throws Exception {
        Date released = date("01.06.2018 00:00");
        // The same licence as V1, only with its flag after the seat count set to true, which makes
        // it a subscription.
        String subscription = V1.replace("|false|", "|true|");

        // The host's clock is past the licence's end, and no edition is required because the
        // edition argument is null.
        LicenseStatus expired = RegisteredLicense.parse2(new LicenseSettings(host(hostId, date("01.01.2019 00:00"), released), null), subscription).getStatus();
        assertFalse(expired.isValid());
        assertEquals("License expired on Dec 31, 2018", expired.getTitle());

        // Not a subscription, but the release date lies after the licence's end, so the title
        // reports the upgrade period as over.
        LicenseStatus updatesEnded = RegisteredLicense.parse2(new LicenseSettings(host(hostId, new Date(), date("01.01.2019 00:00")), null), V1).getStatus();
        assertEquals("Your free upgrade period has expired", updatesEnded.getTitle());

        // Settings that require the PRO edition make V1 invalid with a title that begins with the
        // edition message.
        LicenseStatus wrongEdition = RegisteredLicense.parse2(new LicenseSettings(host(hostId, new Date(), released), Edition.PRO), V1).getStatus();
        assertFalse(wrongEdition.isValid());
        assertTrue(wrongEdition.getTitle().startsWith("License key not valid for this edition"));
    }
}
