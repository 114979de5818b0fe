package t3.sqlnosql;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import t3.sqlnosql.schema.Column;
import t3.utils.document.FieldType;

public class SchemaQualifier {
  
  /**
   * The types a column's values can be stored as, UNDEFINED (autodetect) first.
   */
  public static final List<FieldType> TYPE_MAP = List.of(FieldType.UNDEFINED, FieldType.STRING, FieldType.INT32,
      FieldType.INT64, FieldType.DOUBLE, FieldType.DECIMAL128, FieldType.BOOLEAN, FieldType.DATE, FieldType.BINARY);
  
  /**
   * Joins the catalog and the schema with a dot, leaving out either one that is blank: "shop.public",
   * "shop", or "" when both are blank.
   */
  public static String qualify(String catalog, String schema) {
    return Stream.of(catalog, schema).filter(StringUtils::isNotBlank).collect(Collectors.joining("."));
  }
  
  /**
   * The type a column's values are stored as unless the user picks another: the one matching its
   * SQL type when the offered types hold it, otherwise UNDEFINED. A null column, whose schema is
   * unknown, gets UNDEFINED.
   */
  public static FieldType toFieldType(Column column, List<FieldType> offered) {
    if (column == null) {
      return FieldType.UNDEFINED;
    }
    FieldType type = switch (column.getType()) {
      case INTEGER -> FieldType.INT32;
      case BIGINT -> FieldType.INT64;
      case DOUBLE -> FieldType.DOUBLE;
      case BOOLEAN -> FieldType.BOOLEAN;
      case VARCHAR, NVARCHAR -> FieldType.STRING;
      case DATETIME -> FieldType.DATE;
      case BINARY, BLOB -> FieldType.BINARY;
    };
    return offered.contains(type) ? type : FieldType.UNDEFINED;
  }
}
