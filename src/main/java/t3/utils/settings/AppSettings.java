package t3.utils.settings;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import t3.common.lic.Version;
import t3.dataman.notice.NotificationKey;
import t3.utils.export.connection.ConnectionInfo;
import t3.utils.querytree.ImportConfig;

/**
 * The program's settings, kept as XML in the settings folder and read at first use. The folder is
 * named by the system property t3.settings.dir, by default ~/.t3.
 */
public class AppSettings {
  private static final String FILE_NAME = "settings.xml";
  
  private static AppSettings instance;
  
  /**
   * The keys of the dialogs the user asked not to see again.
   */
  private Set<String> hiddenDialogs = new HashSet<>();
  
  /**
   * The notifications the user asked not to see again, each with the licence version it was
   * suppressed for.
   */
  private Map<NotificationKey, Version> dismissedNotifications = new HashMap<>();
  
  /**
   * When the free trial started: the first start of the program.
   */
  private Date trialStart;
  
  /**
   * The MongoDB connections the user added, in the order added.
   */
  private List<ConnectionInfo> mongoConnections = new ArrayList<>();
  
  /**
   * The saved migrations by name.
   */
  private Map<String, ImportConfig> migrations = new HashMap<>();
  
  public static Path getSettingsDir() {
    return Paths.get(System.getProperty("t3.settings.dir", Paths.get(System.getProperty("user.home"), ".t3").toString()));
  }
  
  public static synchronized AppSettings getInstance() {
    if (instance == null) {
      reload();
    }
    return instance;
  }
  
  /**
   * Reads the settings file again, as the next start would; a missing or unreadable file gives the
   * defaults.
   */
  public static synchronized void reload() {
    instance = new AppSettings();
    Path file = getSettingsDir().resolve(FILE_NAME);
    if (Files.exists(file)) {
      try {
        xstream().fromXML(file.toFile(), instance);
      } catch (RuntimeException e) {
        Logger.warn(e, "Unable to read the settings from {0}", file);
        instance = new AppSettings();
      }
    }
  }
  
  public synchronized void save() {
    Path file = getSettingsDir().resolve(FILE_NAME);
    try {
      Files.createDirectories(file.getParent());
      try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
        xstream().toXML(this, writer);
      }
    } catch (IOException e) {
      Logger.error(e, "Unable to save the settings to {0}", file);
    }
  }
  
  private static XStream xstream() {
    XStream xstream = new XStream();
    xstream.allowTypesByWildcard(new String[] {"t3.**"});
    // the object nodes of a saved migration hold their fields as pairs
    xstream.allowTypes(new Class[] {Pair.class});
    xstream.alias("settings", AppSettings.class);
    xstream.ignoreUnknownElements();
    return xstream;
  }
  
  public Set<String> getHiddenDialogs() {
    return hiddenDialogs;
  }
  
  public Map<NotificationKey, Version> getDismissedNotifications() {
    return dismissedNotifications;
  }
  
  public List<ConnectionInfo> getMongoConnections() {
    return mongoConnections;
  }
  
  public Map<String, ImportConfig> getMigrations() {
    return migrations;
  }
  
  public Date getTrialStart() {
    return trialStart;
  }
  
  public void setTrialStart(Date trialStart) {
    this.trialStart = trialStart;
  }
}
