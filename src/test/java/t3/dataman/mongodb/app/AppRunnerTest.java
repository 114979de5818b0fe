/*
 * Drives the main window through its startup license notices. A fresh temporary settings directory
 * makes the first window show the trial-ending notice. The test then clicks the notice's confirm
 * link and answers the confirmation dialog, first with Cancel and then with the confirm button.
 * After settings are reloaded, a second window shows which notice replaces the trial one once the
 * confirmation has been stored.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.dataman.notice.NotificationBar;
import t3.dataman.notice.NotificationBarTest;
import t3.dataman.notice.NotificationKey;
import t3.utils.LicenseSupport;
import t3.utils.gui.WidgetsTest;
import t3.utils.settings.AppSettings;

class AppRunnerTest {
  final Display display = Display.getDefault();
  
  /** Clicks the link to confirm non-commercial use and answers the dialog with the given button. */
  void confirmNonCommercial(Shell window, String answer) {
    // The answer is scheduled on the display timer before the click, so it can run while the
    // dialog is open. Every shell other than the main window is treated as the dialog, and get()
    // fails if none of them has a button with that label.
    display.timerExec(300, () -> {
      for (Shell s : display.getShells()) {
        if (s != window) {
          WidgetsTest.find(s, Button.class).stream().filter(b -> b.getText().equals(answer)).findFirst().get()
              .notifyListeners(SWT.Selection, new Event());
        }
      }
    });
    Link message = WidgetsTest.find(window, Link.class).get(0);
    Event click = new Event();
    // The event carries the link's href taken from the message markup, which is what a real link
    // click reports.
    click.text = NotificationBarTest.confirmHref(message.getText());
    message.notifyListeners(SWT.Selection, click);
  }
  
  @Test
  void startShowsTheTrialAndConfirmedNonCommercialUseIsRememberedAtTheNextStart() throws Exception {
    System.setProperty("t3.settings.dir", Files.createTempDirectory("t3").toString());
    AppSettings.reload();
    Shell window = AppRunner.createWindow(display, null);
    // The notification bar is expected to be the window's first child.
    NotificationBar bar = (NotificationBar) window.getChildren()[0];
    assertTrue(bar.hasMessage(NotificationKey.TRIAL_ENDING_SOON));
    
    // Cancelling keeps the notice and grants no license.
    confirmNonCommercial(window, "Cancel");
    assertTrue(bar.hasMessage(NotificationKey.TRIAL_ENDING_SOON));
    assertFalse(LicenseSupport.hasNonCommercialLicense());
    confirmNonCommercial(window, "I confirm non-commercial use");
    assertFalse(bar.hasMessage(NotificationKey.TRIAL_ENDING_SOON));
    window.dispose();
    
    // Reloading settings acts as a fresh start that reads what the confirmation saved.
    AppSettings.reload();
    window = AppRunner.createWindow(display, null);
    bar = (NotificationBar) window.getChildren()[0];
    assertTrue(bar.hasMessage(NotificationKey.LICENSE_BOOSTED_BY_TRIAL));
    assertFalse(bar.hasMessage(NotificationKey.TRIAL_ENDING_SOON));
    window.dispose();
  }
}
