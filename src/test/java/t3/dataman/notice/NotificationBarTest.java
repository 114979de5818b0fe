/*
 * Tests NotificationBar. The bar stacks messages, shows the newest one in a background colour tied
 * to its level, and reveals the one below when the top message is dismissed or its key is cleared.
 * Dismissable messages can be suppressed per key and license version, and the suppression survives
 * a settings reload. Link clicks are routed by their href. Each test gets its own settings
 * directory, shell and bar. A recording Notifier captures the license message samples so their
 * wording, level and dismissability can be checked before they are stacked on the real bar.
 */
package t3.dataman.notice;

import static org.junit.jupiter.api.Assertions.*;
import static t3.dataman.notice.NotificationKey.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.common.lic.Version;
import t3.utils.LicenseSupport;
import t3.utils.layout.LayoutBuilder;
import t3.utils.settings.AppSettings;

public class NotificationBarTest {
  final Shell shell = new Shell(Display.getDefault());
  NotificationBar bar;
  
  @BeforeEach
  void open() throws Exception {
    // A fresh settings directory per test keeps remembered dismissals from leaking between tests,
    // and reload makes AppSettings read it.
    System.setProperty("t3.settings.dir", Files.createTempDirectory("t3").toString());
    AppSettings.reload();
    shell.setLayout(LayoutBuilder.fillDefaults().create());
    bar = new NotificationBar(shell, SWT.NONE);
  }
  
  @AfterEach
  void close() {
    shell.dispose();
  }
  
  String shown() {
    return bar.messageLink.getText();
  }
  
  /** The address of the shown message's link to confirm non-commercial use. */
  public static String confirmHref(String message) {
    // (?s) lets the greedy .* run across line breaks, so the last href ending in
    // confirmNonCommercial is captured. A message without such a link comes back unchanged.
    return message.replaceAll("(?s).*href=\"([^\"]*confirmNonCommercial)\".*", "$1");
  }
  
  /**
   * Imitates a selection on a link or close item; for a link, the text is the clicked href.
   */
  static void select(org.eclipse.swt.widgets.Widget widget, String text) {
    Event e = new Event();
    e.text = text;
    widget.notifyListeners(SWT.Selection, e);
  }
  
  @Test
  void newestShowsInItsLevelsColourAndDismissingRevealsTheOneBelow() {
    bar.hint(TRIAL_ENDING_SOON, "1");
    // "1" and "2" share a key, yet the loop below shows both, so posting a key again stacks a
    // message rather than replacing it.
    bar.info(TRIAL_ENDING_SOON, "2");
    bar.warning(UPDATE_PERIOD_ENDED, "3");
    bar.error(UPDATE_PERIOD_ENDED, "4");
    // The empty text never becomes the shown message, because the loop still starts at "4".
    bar.info(UPDATE_PERIOD_ENDED, "");
    // The colours follow the loop order: the error "4", the warning "3", the info "2", then the
    // hint "1".
    RGB[] colours = {new RGB(255, 191, 191), new RGB(193, 228, 255), new RGB(190, 240, 190), new RGB(240, 220, 180)};
    for (int i = 0; i < 4; i++) {
      assertEquals(String.valueOf(4 - i), shown());
      assertEquals(colours[i], bar.getBackground().getRGB());
      select(bar.closeItem, null);
    }
    assertEquals("", shown());
    // A height hint of 0 collapses the empty bar.
    assertEquals(0, ((org.eclipse.swt.layout.GridData) bar.getLayoutData()).heightHint);
    
    bar.info(TRIAL_ENDING_SOON, "a");
    bar.info(UPDATE_PERIOD_ENDED, "b");
    bar.info(TRIAL_ENDING_SOON, "c");
    // Clearing removes every message of the key, both "a" and "c", which leaves "b".
    bar.clear(TRIAL_ENDING_SOON);
    assertFalse(bar.hasMessage(TRIAL_ENDING_SOON));
    assertEquals("b", shown());
    
    // cleared from another thread, the bar shows the message below
    bar.info(TRIAL_ENDING_SOON, "d");
    Thread clearing = new Thread(() -> bar.clear(TRIAL_ENDING_SOON));
    clearing.start();
    // UI events are dispatched while the other thread runs, so a clear that has to wait for the UI
    // thread can finish.
    while (clearing.isAlive()) {
      Display.getDefault().readAndDispatch();
    }
    assertEquals("b", shown());
  }
  
  @Test
  void dontShowAgainHoldsForTheSameVersionAcrossStarts() {
    bar.infoDismissable(TRIAL_ENDING_SOON, "x");
    assertTrue(bar.dismissLink.getVisible());
    // The don't-show-again link removes the message and records a suppression for this key.
    select(bar.dismissLink, null);
    assertFalse(bar.hasMessage(TRIAL_ENDING_SOON));
    
    AppSettings.reload();
    bar.infoDismissable(TRIAL_ENDING_SOON, "x");
    // After a reload, the same dismissable post stays hidden. A plain post for the key, a post for
    // another license version, a post through a NotifierWrapper, and a post for another key are
    // all still shown.
    assertFalse(bar.hasMessage(TRIAL_ENDING_SOON));
    bar.info(TRIAL_ENDING_SOON, "not dismissable");
    assertTrue(bar.hasMessage(TRIAL_ENDING_SOON));
    bar.show(new NotificationBuilder(TRIAL_ENDING_SOON, "other version").dismissable().license(new Version(1, 0, 0)));
    assertEquals("other version", shown());
    bar.clear(TRIAL_ENDING_SOON);
    new NotifierWrapper(bar).infoDismissable(TRIAL_ENDING_SOON, "x");
    assertEquals("x", shown());
    bar.clear(TRIAL_ENDING_SOON);
    bar.infoDismissable(UPDATE_PERIOD_ENDED, "other key");
    assertEquals("other key", shown());
  }
  
  @Test
  void linksWithUnknownActionCloseAndWithoutSchemeStay() {
    LicenseMessages.showTrialEndingToday(bar, new StubLicense());
    // An href without a scheme leaves the message up, while an unknown action closes it.
    select(bar.messageLink, "no-scheme");
    assertTrue(bar.hasMessage(TRIAL_ENDING_TODAY));
    select(bar.messageLink, confirmHref(shown()).replace("confirmNonCommercial", "unknown"));
    assertFalse(bar.hasMessage(TRIAL_ENDING_TODAY));
  }
  
  @Test
  void samplesWordEveryBranchAndAllStackOnTheBar() {
    List<Notification> posted = new ArrayList<>();
    Notifier recorder = new Notifier() {
      @Override public void show(NotificationBuilder builder) {
        posted.add(builder.takeNotification());
      }
      @Override public void clear(NotificationKey key) {
      }
      @Override public boolean hasMessage(NotificationKey key) {
        return false;
      }
    };
    LicenseMessageSamples.showAllSamples(recorder);
    // Twenty-five samples are posted, and every one has suppression disabled.
    assertEquals(25, posted.size());
    assertTrue(posted.stream().allMatch(Notification::isSuppressionDisabled));
    // Each fragment is matched against the notification at the same index, so only the first 22 of
    // the 25 samples are checked by text.
    String[] expected = {
        "Core Non-Commercial. You also have 10 days left of free access to explore the premium features of Pro and Enterprise editions.",
        "Because you updated to version 1.2.3, you also have 12 days of free access",
        "Pro. You also have 7 days of free access to explore the premium features of the Enterprise edition.",
        "Pro. Because you updated to version 1.2.3, you also have 4 days left",
        "Core. You also have 5 days left", "Core. Because you updated to version 1.2.3, you also have 7 days of",
        "7-day free trial", "less than 24 hours. <a href=\"https://vendor.example/buy\">How to get a license?</a> <a href=",
        "The trial is available for 5 more days.", "less than 24 hours left to try", "5 days left to try",
        "(granted because you updated to version 1.2.3) has 5 days remaining.", "update period has now ended",
        "update period will end in 2 weeks. You will not", "end in 5 days.", "end tomorrow.", "end in less than 24 hours.",
        "Your license will expire in 2 weeks. Please visit <a href=\"https://vendor.example/renew\">", "expire in 5 days.",
        "expire tomorrow.", "expire in less than 24 hours.",
        "non-commercial license will expire in 2 weeks. Please visit <a href=\"https://vendor.example/discount/non-commercial\">"};
    for (int i = 0; i < expected.length; i++) {
      assertTrue(posted.get(i).getMessage().contains(expected[i]), posted.get(i).getMessage());
    }
    // Index 16 ends the update period within 24 hours and is an ERROR. Index 15 ends it tomorrow
    // and is a dismissable INFO. Index 19 expires the license tomorrow and cannot be dismissed.
    assertEquals(NotificationLevel.ERROR, posted.get(16).getLevel());
    assertEquals(NotificationLevel.INFO, posted.get(15).getLevel());
    assertTrue(posted.get(15).isDismissable());
    assertFalse(posted.get(19).isDismissable());
    assertFalse(posted.get(0).isDismissable());
    assertTrue(posted.get(2).isDismissable());
    
    LicenseMessages.showTrialEndingSoon(recorder, TrialStatus.forTrial(LicenseSupport.TRIAL_DAYS, 1), new StubLicense());
    // With one day left the wording changes, compared with "5 more days" at index 8.
    assertTrue(posted.get(25).getMessage().contains("available for one more day."));
    
    LicenseMessageSamples.showAllSamples(bar);
    // On the real bar the last sample posted is on top, and 25 dismissals empty the bar, so every
    // sample was stacked.
    assertEquals(posted.get(24).getMessage(), shown());
    int stacked = 0;
    for (; !shown().isEmpty(); stacked++) {
      bar.dismiss(true);
    }
    assertEquals(25, stacked);
  }
}
