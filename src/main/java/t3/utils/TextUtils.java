package t3.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUtils {
  
  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }
  
  public static String emptyIfNull(String text) {
    return text == null ? "" : text;
  }
  
  /**
   * A blank or missing value shows as "(none)".
   */
  public static String toDisplayString(String text) {
    return text == null || text.isBlank() ? "(none)" : text;
  }
  
  /**
   * Doubles each ampersand, so an SWT label shows it instead of taking it as a mnemonic.
   */
  public static String toLabelText(String text) {
    return emptyIfNull(text).replace("&", "&&");
  }
  
  /**
   * "1 collection", but "2 collections" and "0 collections": the word gets an s unless the count is 1.
   */
  public static String pluralize(String word, int count) {
    return count == 1 ? word : word + "s";
  }
  
  /**
   * The date as e.g. "Mar 5, 2027".
   */
  public static String formatDate(Date date) {
    return new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(date);
  }
}
