package t3.utils;

import org.apache.commons.lang3.StringUtils;

public class FileNameUtils {
  /**
   * The characters the operating system reserves in file names: on Windows &lt; &gt; : " / \ | ? *,
   * elsewhere &lt; &gt; : / | &amp;. These are the characters the export's file-name options
   * replace.
   */
  public static boolean containsReservedCharacters(String text) {
    return StringUtils.containsAny(text, OsUtils.isWindows() ? "<>:\"/\\|?*" : "<>:/|&");
  }
}
