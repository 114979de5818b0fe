package t3.sqlnosql;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class SchemaQualifier {
  
  /**
   * Joins the catalog and the schema with a dot, leaving out either one that is blank: "shop.public",
   * "shop", or "" when both are blank.
   */
  public static String qualify(String catalog, String schema) {
    return Stream.of(catalog, schema).filter(StringUtils::isNotBlank).collect(Collectors.joining("."));
  }
}
