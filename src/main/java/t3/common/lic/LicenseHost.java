package t3.common.lic;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The machine and the program run that licences are checked against.
 */
public final class LicenseHost {

    /**
     * The release date of this build (June 2018, the build LicenseManager names).
     */
    static final Date RELEASE_DATE = new GregorianCalendar(2018, GregorianCalendar.JUNE, 1).getTime();

    private static final LicenseHost CURRENT = new LicenseHost(HostId.local(), new Date(), RELEASE_DATE);

    private final HostId hostId;
    private final Date startTime;
    private final Date releaseDate;

    LicenseHost(HostId hostId, Date startTime, Date releaseDate) {
        this.hostId = hostId;
        this.startTime = startTime;
        this.releaseDate = releaseDate;
    }

    /**
     * @return this machine, with the time the program started
     */
    public static LicenseHost current() {
        return CURRENT;
    }

    public HostId getHostId() {
        return hostId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }
}
