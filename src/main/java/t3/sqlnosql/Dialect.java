package t3.sqlnosql;

/**
 * The SQL dialect a session speaks.
 */
public interface Dialect {
  
  SqlFormat getSqlFormat();
}
