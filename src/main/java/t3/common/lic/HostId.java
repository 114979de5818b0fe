package t3.common.lic;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.pmw.tinylog.Logger;

/**
 * Identifies the machine a licence record was issued on.
 */
public final class HostId {

    private final String value;

    HostId(String value) {
        this.value = value;
    }

    /**
     * @return this machine's id: its host name
     */
    static HostId local() {
        try {
            return new HostId(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            Logger.warn(e, "Unable to read the host name");
            return new HostId(String.valueOf(System.getenv("HOSTNAME")));
        }
    }

    /**
     * @return whether other names another machine (or none)
     */
    public boolean mismatches(HostId other) {
        return other == null || !value.equals(other.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
