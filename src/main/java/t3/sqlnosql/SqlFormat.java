package t3.sqlnosql;

/**
 * The SQL dialects the connectors and statement builders speak, each version a value of its own.
 */
public enum SqlFormat {
  MYSQL("MySQL"),
  MYSQL_5_7("MySQL 5.7"),
  POSTGRE("PostgreSQL"),
  POSTGRE_9_2("PostgreSQL 9.2"),
  MSSQL("SQL Server"),
  MSSQL_2016("SQL Server 2016"),
  ORACLE("Oracle"),
  ORACLE_12C("Oracle 12c");
  
  private final String displayName;
  
  SqlFormat(String displayName) {
    this.displayName = displayName;
  }
  
  public String getDisplayName() {
    return displayName;
  }
}
