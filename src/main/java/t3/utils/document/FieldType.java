package t3.utils.document;

/**
 * The MongoDB types a value can be stored as. UNDEFINED leaves the choice to the value itself
 * (autodetect).
 */
public enum FieldType {
  
  UNDEFINED("Undefined"),
  STRING("String"),
  INT32("Int32"),
  INT64("Int64"),
  DOUBLE("Double"),
  DECIMAL128("Decimal128"),
  BOOLEAN("Boolean"),
  DATE("Date"),
  OBJECT_ID("ObjectId"),
  BINARY("Binary"),
  NULL("Null"),
  OBJECT("Object"),
  ARRAY("Array");
  
  private final String displayName;
  
  FieldType(String displayName) {
    this.displayName = displayName;
  }
  
  /**
   * Accepts the constant name or the display name, in any case.
   *
   * @throws IllegalArgumentException for any other text
   */
  public static FieldType fromString(String text) {
    for (FieldType type : values()) {
      if (type.name().equalsIgnoreCase(text) || type.displayName.equalsIgnoreCase(text)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown field type: " + text);
  }
  
  @Override
  public String toString() {
    return displayName;
  }
}
