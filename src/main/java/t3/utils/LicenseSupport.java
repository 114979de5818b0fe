package t3.utils;

import java.util.concurrent.TimeUnit;

import t3.common.lic.License;
import t3.common.lic.LicenseGroup;
import t3.common.lic.LicenseHost;
import t3.common.lic.LicenseInfo;
import t3.common.lic.LicenseManager;
import t3.common.lic.Version;
import t3.utils.settings.AppSettings;

/**
 * The running licence as the rest of the program sees it: the non-commercial record held for this
 * host, the free trial that runs from the first start, and the version notices are suppressed for.
 */
public final class LicenseSupport {
  
  /**
   * The days of the free trial, counted from the first start.
   */
  public static final int TRIAL_DAYS = 7;
  
  /**
   * The running version: the build year and month LicenseManager names.
   */
  private static final Version LICENSE_VERSION = new Version(2018, 6, 0);
  
  private LicenseSupport() {
  }
  
  public static Version getLicenseVersion() {
    return LICENSE_VERSION;
  }
  
  /**
   * Issues and stores the non-commercial record for this host.
   */
  public static void confirmNonCommercialUse() {
    manager().issueLicense(true);
  }
  
  /**
   * @return whether a valid non-commercial record is held for this host
   */
  public static boolean hasNonCommercialLicense() {
    return runningLicense().getStatus().isValid();
  }
  
  /**
   * @return the days of the trial left at this start, 0 to {@link #TRIAL_DAYS}; the first call
   *         records the trial's start in the settings
   */
  public static int getTrialDaysLeft() {
    AppSettings settings = AppSettings.getInstance();
    if (settings.getTrialStart() == null) {
      settings.setTrialStart(LicenseHost.current().getStartTime());
      settings.save();
    }
    long days = TimeUnit.MILLISECONDS.toDays(LicenseHost.current().getStartTime().getTime() - settings.getTrialStart().getTime());
    return (int) Math.max(0, Math.min(TRIAL_DAYS, TRIAL_DAYS - days));
  }
  
  /**
   * @return the running licence for the licence messages; non-commercial use may be confirmed
   */
  public static LicenseInfo getLicenseInfo() {
    return new LicenseInfo() {
      @Override
      public boolean isNonCommercialAllowed() {
        return true;
      }
      
      @Override
      public boolean isNonCommercialConfirmed() {
        return hasNonCommercialLicense();
      }
      
      @Override
      public LicenseGroup getGroup() {
        return LicenseGroup.GROUP_A;
      }
    };
  }
  
  /**
   * @return whether a valid registered licence of the Enterprise edition runs
   */
  public static boolean isEnterpriseLicensed() {
    License license = runningLicense();
    return license.isRegistered() && license.getEditions().contains(Edition.ENTERPRISE) && license.getStatus().isValid();
  }
  
  private static License runningLicense() {
    return manager().getLicense();
  }
  
  private static LicenseManager manager() {
    return new LicenseManager(LicenseHost.current());
  }
}
