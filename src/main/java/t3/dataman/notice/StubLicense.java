/*
 * Fixed LicenseInfo answers: non-commercial use is allowed but not confirmed, and the group is
 * GROUP_A; the samples rely on the first answer to show the confirmation link.
 */
package t3.dataman.notice;

import t3.common.lic.LicenseGroup;
import t3.common.lic.LicenseInfo;

/**
 * Fixed license used by {@link LicenseMessageSamples}.
 */
final class StubLicense implements LicenseInfo
{
	@Override public boolean isNonCommercialAllowed() {
		return true;
	}
	@Override public boolean isNonCommercialConfirmed() {
		return false;
	}
	@Override public LicenseGroup getGroup() {
		return LicenseGroup.GROUP_A;
	}
}
