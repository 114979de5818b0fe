/*
 * Checks database and collection names against MongoDB's rules. Each check runs every test rather
 * than stopping at the first one that fails, so the messages follow the order of the tests.
 */
package t3.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * MongoDB's naming rules for databases and collections. A check returns one message for each rule
 * the name breaks, and an empty list for a valid name; null counts as the empty name.
 */
public class MongoNames {
  
  /**
   * Database names have fewer than 64 bytes.
   */
  private static final int MAX_DATABASE_NAME_BYTES = 63;
  
  public static List<String> validateDatabaseName(String name) {
    String text = TextUtils.emptyIfNull(name);
    List<String> errors = new ArrayList<>();
    if (text.isEmpty()) {
      errors.add("The database name must not be empty");
    }
    // These two character groups are tested separately, so a name holding characters from both
    // gets two messages.
    if (containsAny(text, "/\\. \"$")) {
      errors.add("The database name must not contain a space or any of / \\ . \" $");
    }
    if (containsAny(text, "*<>:|?")) {
      errors.add("The database name must not contain any of * < > : | ? (not allowed on Windows servers)");
    }
    checkNullCharacter(text, "database", errors);
    // Length counts UTF-8 bytes, not characters: 32 'é' characters make 64 bytes and fail. The
    // empty name fails only the emptiness test.
    if (text.getBytes(StandardCharsets.UTF_8).length > MAX_DATABASE_NAME_BYTES) {
      errors.add("The database name must be shorter than 64 bytes");
    }
    return errors;
  }
  
  /**
   * Collection names get no length test here; only $, the null character and the system. prefix
   * are refused.
   */
  public static List<String> validateCollectionName(String name) {
    String text = TextUtils.emptyIfNull(name);
    List<String> errors = new ArrayList<>();
    if (text.isEmpty()) {
      errors.add("The collection name must not be empty");
    }
    if (text.contains("$")) {
      errors.add("The collection name must not contain $");
    }
    checkNullCharacter(text, "collection", errors);
    // The prefix test is case-sensitive, so "System.log" passes.
    if (text.startsWith("system.")) {
      errors.add("The collection name must not start with \"system.\", which MongoDB reserves for itself");
    }
    return errors;
  }
  
  /**
   * Messages are appended to the caller's list, so their place follows the caller's order of
   * tests.
   */
  private static void checkNullCharacter(String text, String kind, List<String> errors) {
    if (text.indexOf('\0') >= 0) {
      errors.add("The " + kind + " name must not contain the null character");
    }
  }
  
  /**
   * Compares UTF-16 code units, which is exact here because every listed character is ASCII.
   */
  private static boolean containsAny(String text, String characters) {
    return text.chars().anyMatch(c -> characters.indexOf(c) >= 0);
  }
}
