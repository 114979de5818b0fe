/*
 * Posts one of each license message through a notifier so their wording and levels can be checked
 * side by side. Each private helper feeds fixed trial figures, versions or durations into one
 * LicenseMessages method, and showAllSamples calls them in a fixed order. The notifier is wrapped
 * in NotifierWrapper first, so every sample is marked as not suppressible even where the user
 * chose never to see that key again. A StubLicense, which allows non-commercial use, is passed
 * wherever a license is needed.
 */
package t3.dataman.notice;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import t3.common.lic.LicenseInfo;
import t3.common.lic.Version;

/**
 * Shows all license notifications in sequence.
 */
public class LicenseMessageSamples
{
	/**
	 * Version reported as the update that granted the trial in the updated-trial samples.
	 */
	private final static Version sampleLicense = new Version(1, 2, 3);
	
	
	private static void showCoreTrialSample (Notifier notifier) {
		// Total 12, remaining 10: remaining is below total, so the text reads '10 days left'.
		LicenseMessages.showNonCommercialCoreBoost(notifier, TrialStatus.forTrial (12, 10));
	}
	
	private static void showTrialSampleWithLicense (Notifier notifier) {
		// Remaining equals total (12 of 12), so the text says '12 days' without 'left' and names
		// the updated version.
		LicenseMessages.showNonCommercialCoreBoost(notifier, TrialStatus.forUpdatedTrial (12, 12, sampleLicense));
	}

	private static void showProBoostSample (Notifier notifier) {
		LicenseMessages.showProBoost(notifier, TrialStatus.forTrial (7, 7));
	}

	private static void showProBoostLicenseSample (Notifier notifier) {
		LicenseMessages.showProBoost(notifier, TrialStatus.forUpdatedTrial (7, 4, sampleLicense));
	}
	
	private static void showCoreBoostSample (Notifier notifier) {
		LicenseMessages.showCoreBoost(notifier, TrialStatus.forTrial (7, 5));
	}
	
	private static void showCoreBoostLicenseSample (Notifier notifier) {
		LicenseMessages.showCoreBoost(notifier, TrialStatus.forUpdatedTrial (7, 7, sampleLicense));
	}
	
	private static void showTrialEndingTodaySample (Notifier notifier) {
		LicenseMessages.showBoostedTrialEndingToday(notifier, 7);
	}

	private static void showFullAccessExpiringSample (Notifier notifier, LicenseInfo license) {
		LicenseMessages.showTrialEndingToday(notifier, license);
	}

	private static void showTrialEndingSoonSample (Notifier notifier, LicenseInfo license) {
		LicenseMessages.showTrialEndingSoon(notifier, TrialStatus.forTrial (7, 5), license);
	}

	
	private static void showLegacyPhaseoutSample (Notifier notifier) {
		LicenseMessages.showLegacyNonCommercialEnding(notifier, new Version(1,2,3));
	}
	
	private static void showLegacyDaysSample (Notifier notifier) {
		LicenseMessages.showLegacyDaysRemaining(notifier, new Version(1,2,3), 5);
	}

	private static void showLegacyTrialEndingSoonSample (Notifier notifier, LicenseInfo license) {
		LicenseMessages.showTrialEndingSoon(notifier, TrialStatus.forUpdatedTrial (7, 5, new Version(1,2,3)), license);
	}
	
	private static void showUpdatePeriodEndedSample (Notifier notifier) {
		LicenseMessages.showUpdatePeriodEnded(notifier, DateTime.now().minusDays(4));
	}
	
	private static void showLicenseExpiringSamples (Notifier notifier) {
		// Three combinations of the flags (update period, license, non-commercial license), each
		// with 16 days ('2 weeks'), 5 days, 1 day ('tomorrow') and 1 hour. One hour gives zero
		// whole days and so an error-level 'less than 24 hours' message.
		LicenseMessages.showLicenseExpiring(notifier, false, false, Duration.standardDays(16));
		LicenseMessages.showLicenseExpiring(notifier, false, false, Duration.standardDays(5));
		LicenseMessages.showLicenseExpiring(notifier, false, false, Duration.standardDays(1));
		LicenseMessages.showLicenseExpiring(notifier, false, false, Duration.standardHours(1));
		LicenseMessages.showLicenseExpiring(notifier, true, false, Duration.standardDays(16));
		LicenseMessages.showLicenseExpiring(notifier, true, false, Duration.standardDays(5));
		LicenseMessages.showLicenseExpiring(notifier, true, false, Duration.standardDays(1));
		LicenseMessages.showLicenseExpiring(notifier, true, false, Duration.standardHours(1));
		LicenseMessages.showLicenseExpiring(notifier, true, true, Duration.standardDays(16));
		LicenseMessages.showLicenseExpiring(notifier, true, true, Duration.standardDays(5));
		LicenseMessages.showLicenseExpiring(notifier, true, true, Duration.standardDays(1));
		LicenseMessages.showLicenseExpiring(notifier, true, true, Duration.standardHours(1));
	}
	
	@Deprecated
	public static void showAllSamples (Notifier notifier) {
		// From here on each builder gets preventSuppression, so dismissable samples appear even if
		// their key was dismissed forever.
		notifier = new NotifierWrapper (notifier);

		// Allows non-commercial use, so the messages that take a license add the non-commercial
		// confirmation link.
		StubLicense fulfilledLicense = new StubLicense();
		
		showCoreTrialSample (notifier);
		showTrialSampleWithLicense (notifier);
		showProBoostSample (notifier);
		showProBoostLicenseSample (notifier);
		showCoreBoostSample (notifier);
		showCoreBoostLicenseSample (notifier);
		
		showTrialEndingTodaySample (notifier);
		showFullAccessExpiringSample (notifier, fulfilledLicense);

		showTrialEndingSoonSample (notifier, fulfilledLicense);

		showLegacyPhaseoutSample (notifier);
		showLegacyDaysSample (notifier);
		showLegacyTrialEndingSoonSample (notifier, fulfilledLicense);

		showUpdatePeriodEndedSample (notifier);
		showLicenseExpiringSamples (notifier);
	}
}
