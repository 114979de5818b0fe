package t3.utils;

/**
 * A boolean with an additional MIDDLE value.
 */
public enum TriState {
  
  TRUE,
  MIDDLE,
  FALSE;
  
  /**
   * A null value maps to MIDDLE.
   */
  public static TriState fromBoolean(Boolean value) {
    return (value == null) ? MIDDLE : (value ? TRUE : FALSE);
  }
}
