/*
 * Immutable trial figures that LicenseMessages reads directly; forTrial leaves updated false and
 * the version null, while forUpdatedTrial sets both.
 */
package t3.dataman.notice;

import t3.common.lic.Version;

/**
 * Trial state used to word the license messages.
 */
public class TrialStatus
{
	final int totalDays;
	/**
	 * Compared with totalDays to decide whether 'left' appears; 0 or less prints as 'no days'.
	 */
	final int remainingDays;
	final boolean updated;
	final Version updatedVersion;
	
	
	private TrialStatus(int totalDays, int remainingDays, boolean updated, Version updatedVersion) {
		this.totalDays = totalDays;
		this.remainingDays = remainingDays;
		this.updated = updated;
		this.updatedVersion = updatedVersion;
	}

	
	public static TrialStatus forTrial (int totalDays, int remainingDays) {
		return new TrialStatus(totalDays, remainingDays, false, null);
	}
	
	public static TrialStatus forUpdatedTrial (int totalDays, int remainingDays, Version licensedVersion) {
		return new TrialStatus(totalDays, remainingDays, true, licensedVersion);
	}

}
