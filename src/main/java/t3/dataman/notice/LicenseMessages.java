/*
 * Composes license and update notices as text with SWT link markup and posts each through a
 * Notifier at a chosen level. The public show methods build sentences from shared pieces:
 * describeTrialAccess words a trial, daysText spells day counts, and the link helpers wrap a label
 * in an anchor whose href is an AppLinks value or a custom action. Only the nonCommercialLink
 * anchor uses the action scheme that LinkListener handles itself; other hrefs are opened by the
 * system. Several messages share one NotificationKey, so clearing that key removes all of them.
 */
package t3.dataman.notice;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import t3.common.lic.LicenseInfo;
import t3.common.lic.Version;
import t3.utils.AppLinks;
import t3.utils.Edition;

/**
 * Builds and posts the license-related messages shown to the user.
 */
public class LicenseMessages
{

	/**
	 * Posted at info level and not dismissable, so the user can close it but not suppress it for
	 * good.
	 */
	public static void showNonCommercialCoreBoost(Notifier notifier, final TrialStatus trial) {
		String message = "You are running Studio 3T Core Non-Commercial. ";

		message += describeTrialAccess(trial, Edition.CORE);
		
		message += upgradeToCommercialLink("Upgrade now.");

		notifier.info (NotificationKey.LICENSE_BOOSTED_BY_TRIAL, message);
	}

	/**
	 * Unlike the non-commercial variant, this one is dismissable and links to the license upgrade
	 * page rather than the commercial upgrade.
	 */
	public static void showProBoost(Notifier notifier, final TrialStatus trial) {
		String message = "You are running Studio 3T Pro. ";

		message += describeTrialAccess(trial, Edition.PRO);
		
		message += upgradeLicenseLink("Upgrade now.");

		notifier.infoDismissable(NotificationKey.LICENSE_BOOSTED_BY_TRIAL, message);
	}

	public static void showCoreBoost(Notifier notifier, final TrialStatus trial) {
		String message = "You are running Studio 3T Core. ";

		message += describeTrialAccess(trial, Edition.CORE);
		
		message += upgradeLicenseLink("Upgrade now.");

		notifier.infoDismissable (NotificationKey.LICENSE_BOOSTED_BY_TRIAL, message);
	}

	/**
	 * Builds the middle sentence of the boost messages. Example: forTrial(7, 5) from CORE gives
	 * 'You also have 5 days left of free access to explore the premium features of Pro and
	 * Enterprise editions. '; when remaining equals total the word 'left' is dropped. The result
	 * ends with a space so the link can follow directly.
	 */
	private static String describeTrialAccess(final TrialStatus trial, final Edition fromEdition) {
		String message = "";
		if (trial.updated) {
			message += "Because you updated to version " + trial.updatedVersion.toString() + ", you ";
		}
		else {
			message += "You ";
		}
		
		message += "also have ";

		if (trial.remainingDays < trial.totalDays)
			message += daysText(trial.remainingDays) + " left ";
		else
			message += daysText(trial.remainingDays) + " ";
		message += "of free access to explore the premium features of ";

		// Any edition other than CORE is described as gaining access to the Enterprise edition
		// only.
		if (fromEdition == Edition.CORE)
			message += "Pro and Enterprise editions. ";
		else
			message += "the Enterprise edition. ";
		return message;
	}

	public static void showBoostedTrialEndingToday(Notifier notifier, final int contractualTrialDays) {
		String message = "Your " + contractualTrialDays + "-day free trial of all features of Studio 3T (Pro and Enterprise) will end today. ";

		message += upgradeLicenseLink("Upgrade your license now.");
		
		notifier.error (NotificationKey.BOOSTED_TRIAL_ENDING_TODAY, message);
	}

	/**
	 * license is dereferenced, so it must be non-null; its isNonCommercialAllowed decides whether
	 * the confirmation link is appended.
	 */
	public static void showTrialEndingToday(Notifier notifier, final LicenseInfo license) {
		String message = "Your full access free trial will expire in less than 24 hours."
				+ " " + productsLink("How to get a license?");

		if (license.isNonCommercialAllowed()) {
			message += " " + nonCommercialLink ("My current project is for non-commercial use.");
		}
		
		notifier.error(NotificationKey.TRIAL_ENDING_TODAY, message);
	}


	/**
	 * @param version the latest version available with the non-commercial license.
	 */
	public static void showLegacyNonCommercialEnding(Notifier notifier, final Version version) {
		String message = "You have less than 24 hours left to try Studio 3T " + version.toDisplayString() + ", the latest update available with your non-commercial license. ";
		message += linkTo("Upgrade to get access to future versions.", AppLinks.LEGACY_NONCOMM_PHASEOUT_BUY_BANNER);
		notifier.error(NotificationKey.LAST_LEGACY_NON_COMMERCIAL_ENDING_TODAY, message);
	}


	/**
	 * @param trial the trial whose remaining days are shown
	 * @param license if it allows non-commercial use, a confirmation link is added.
	 */
	public static void showTrialEndingSoon (Notifier notifier, final TrialStatus trial, final LicenseInfo license) {
		
		String message;
		if (trial.updated) {
			message = "Your full access free trial (granted because you updated to version "
					+ trial.updatedVersion.toString() + ") has " 
					+ daysText(trial.remainingDays) + " remaining.";
		}
		
		else {
			// Counts above 1 are written as digits, e.g. 5 gives '5 more days'; any other count
			// gives 'one more day'.
			message = "Welcome to your trial of full free access to Studio 3T. The trial is available for "
					+ (trial.remainingDays > 1
						? (trial.remainingDays + " more days") : "one more day")
					+ ".";
		}
		
		message += " " + productsLink ("How to get a license?");

		if (license.isNonCommercialAllowed()) {
			message += " " + nonCommercialLink("My current project is for non-commercial use.");
		}
		
		// Info level and not dismissable; shares TRIAL_ENDING_SOON with showLegacyDaysRemaining,
		// so clearing that key removes either one.
		notifier.info(NotificationKey.TRIAL_ENDING_SOON, message);
	}

	/**
	 * @param version the latest version available with the non-commercial license.
	 */
	public static void showLegacyDaysRemaining(Notifier notifier, final Version version, final int days) {
		String message = "You have " + days + " days left to try Studio 3T " + version.toDisplayString() +
				", the latest update available with your non-commercial license. ";
		message += linkTo("Upgrade to get access to future versions.", AppLinks.LEGACY_NONCOMM_PHASEOUT_BUY_BANNER);
		notifier.info(NotificationKey.TRIAL_ENDING_SOON, message);
	}
	
	/**
	 * Link handled by {@link LinkListener}.
	 */
	private static String nonCommercialLink(String text) {
		// The host part, confirmNonCommercial, is the action name LinkListener switches on;
		// renaming it here needs the same change there.
		return "<a href=\"studio3t-action://confirmNonCommercial\">" + text + "</a>";
	}

	public static void showUpdatePeriodEnded(Notifier notifier, final DateTime updatePeriodEndsWhen) {
		// A null label makes linkTo show the link target itself as the visible text.
		String message = "Your update period has now ended. Please visit "
				+ renewLink (null) + " to renew your license so you can benefit from all the new updates for the next twelve months.";
		notifier.error(NotificationKey.UPDATE_PERIOD_ENDED, message);
	}

	public static void showLicenseExpiring(Notifier notifier, final boolean licenseOrSubscription, final boolean isNonCommercial,
			final Duration remaining) {
		StringBuilder message = new StringBuilder();
		// Joda truncates to whole days: 36 hours gives 1 and 1 hour gives 0, which decides the
		// wording below.
		final long standardDays = remaining.getStandardDays();
		boolean isCritical = false;
		
		if (licenseOrSubscription) {
			if (isNonCommercial)
				message.append("Your non-commercial license will expire ");
			else
				message.append("Your license will expire ");
		}
		else {
			message.append("Your update period will end ");
		}

		// Under one whole day is the only case raised to error level.
		if (standardDays < 1) {
			isCritical = true;
			message.append("in less than 24 hours.");
		}
		else if (standardDays < 2) {
			// Exactly one whole day, that is 24 to 47 hours, reads 'tomorrow'.
			message.append("tomorrow.");
		}
		else if (standardDays < 14) {
			message.append("in ");
			message.append(standardDays);
			message.append(" days.");
		}
		else {
			// 14 days or more is shown in whole weeks by integer division: 16 days gives 2 weeks,
			// and 20 days gives 2 as well.
			message.append("in ");
			message.append(standardDays/7);
			message.append(" weeks.");
		}

		if (!licenseOrSubscription) {
			message.append(" You will not be able to benefit from further software updates after your update period has ended.");
		}
		
		// The non-commercial flag, not licenseOrSubscription, chooses between the request and
		// renewal links.
		if (isNonCommercial) {
			message.append(" Please visit " + requestNonCommercialLink(null) + " to apply for a new non-commercial license.");
		}
		else {
			message.append(" Please visit " + renewLink(null) + " to renew your license.");
		}

		NotificationBuilder builder = new NotificationBuilder (NotificationKey.REGISTERED_LICENSE_EXPIRING_SOON, message.toString());
		builder.level (isCritical ? NotificationLevel.ERROR : NotificationLevel.INFO);
		// Only the update-period form can be suppressed for good; license expiry warnings keep the
		// don't-show-again link hidden.
		if (!licenseOrSubscription) {
			builder.dismissable();
		}
		notifier.show (builder);
	}


	public static void showBackgroundDownloadStarted (Notifier notifier) {
		notifier.show (new NotificationBuilder(NotificationKey.UPDATE_BACKGROUND_DOWNLOAD, 
				"The update is now downloading in the background. You will receive a notification when the download completes."));
	}


	public static void showAlreadyDownloading (Notifier notifier) {
		notifier.show (new NotificationBuilder(NotificationKey.UPDATE_ALREADY_DOWNLOADING, 
				"A new update is already downloading in the background. You will receive a notification when the download completes."));
	}


	private static String productsLink(String label) {
		return linkTo (label, AppLinks.PRODUCTS);
	}

	private static String upgradeToCommercialLink(String label) {
		return linkTo (label, AppLinks.UPGRADE_TO_COMMERCIAL_LICENSE);
	}
	
	private static String upgradeLicenseLink(String label) {
		return linkTo (label, AppLinks.UPGRADE_LICENSE);
	}
	
	private static String renewLink(String label) {
		return linkTo (label, AppLinks.PRODUCTS_RENEW);
	}
	
	private static String requestNonCommercialLink(String label) {
		return linkTo (label, AppLinks.PRODUCTS_REQUEST_NON_COMMERCIAL);
	}
	
	private static String linkTo(String label, AppLinks link) {
		// The AppLinks value is turned into text by string concatenation, so its toString supplies
		// the href; a null label shows that same text.
		return "<a href=\"" + link + "\">" + (label == null ? link : label) + "</a>";
	}
	
	private static String daysText(int days) {
		// 1 gives 'one day', 0 and negatives give 'no days', and anything else gives 'N days',
		// e.g. 7 gives '7 days'.
		return days == 1 ? "one day" : (days <= 0 ? "no days" : (days + " days"));
	}

}
