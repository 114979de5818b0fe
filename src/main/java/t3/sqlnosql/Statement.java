package t3.sqlnosql;

/**
 * A SQL statement's text, read when the statement is run.
 */
@FunctionalInterface
public interface Statement {
  
  String getSql();
}
