/*
 * Tells whether the program runs on Windows, as detected by Commons Lang.
 */
package t3.utils;

import org.apache.commons.lang3.SystemUtils;

public class OsUtils {
  public static boolean isWindows() {
    return SystemUtils.IS_OS_WINDOWS;
  }
}
