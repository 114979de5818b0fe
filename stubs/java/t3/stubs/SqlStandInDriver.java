/*
 * STAND-IN for SQL Server and Oracle servers, which this machine cannot have.
 *
 * A JDBC driver for the URLs the SQL Server connector (jdbc:jtds:sqlserver://host:port/database)
 * and the Oracle connector (jdbc:oracle:thin:@host:port:service) open. Where nothing answers at the
 * URL's host and port, it hands the connection on to H2 in its MSSQLServer or Oracle mode; where a
 * server answers, it declines, and the real driver (jTDS, Oracle thin) connects to it.
 *
 * Its databases are kept in the folder the system property t3.sqlstandin.dir names (default
 * ~/.t3/sql-standin): SQL Server's databases are the schemas of the H2 database "mssql" there,
 * an Oracle service is the H2 database "oracle-<service>". The user and password are the H2
 * database's: the first connection to a new database makes them its administrator's.
 */
package t3.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlStandInDriver implements Driver {
  
  private static final Pattern URL = Pattern.compile("jdbc:(jtds:sqlserver://|oracle:thin:@)([^:/;]+):(\\d+)[:/]?([^;]*).*");
  
  static {
    try {
      DriverManager.registerDriver(new SqlStandInDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
  
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    Matcher m = URL.matcher(url);
    if (!m.matches() || serverAnswers(m.group(2), Integer.parseInt(m.group(3)))) {
      return null;
    }
    String dir = System.getProperty("t3.sqlstandin.dir", System.getProperty("user.home") + "/.t3/sql-standin");
    String h2Url = m.group(1).startsWith("jtds")
        // The URL's database is the schema the session starts in; without one, H2's default.
        ? "jdbc:h2:file:" + dir + "/mssql;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
            + (m.group(4).isEmpty() ? "" : ";SCHEMA=" + m.group(4))
        : "jdbc:h2:file:" + dir + "/oracle-" + m.group(4) + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
    // Only the login goes on: H2 refuses the real drivers' other settings.
    Properties login = new Properties();
    login.setProperty("user", info.getProperty("user", ""));
    login.setProperty("password", info.getProperty("password", ""));
    return new org.h2.Driver().connect(h2Url, login);
  }
  
  private static boolean serverAnswers(String host, int port) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host, port), 1000);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
  
  @Override
  public boolean acceptsURL(String url) {
    return URL.matcher(url).matches();
  }
  
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }
  
  @Override
  public int getMajorVersion() {
    return 1;
  }
  
  @Override
  public int getMinorVersion() {
    return 0;
  }
  
  @Override
  public boolean jdbcCompliant() {
    return false;
  }
  
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
