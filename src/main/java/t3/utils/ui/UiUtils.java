package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * SWT helpers shared by the program's screens.
 */
public class UiUtils {
  
  /**
   * A missing widget counts as disposed.
   */
  public static boolean isDisposed(Widget widget) {
    return widget == null || widget.isDisposed();
  }
  
  /**
   * Posts the task to the display's UI thread, to run after the events already queued; nothing
   * runs once the display is gone.
   */
  public static void runInUi(Display display, Runnable task) {
    if (!display.isDisposed()) {
      display.asyncExec(task);
    }
  }
  
  public static void asyncExec(Runnable task) {
    runInUi(Display.getDefault(), task);
  }
  
  /**
   * Runs the update on the widget's UI thread, and only while the widget exists.
   */
  public static void updateWidget(Widget widget, Runnable update) {
    if (isDisposed(widget)) {
      return;
    }
    if (widget.getDisplay().getThread() == Thread.currentThread()) {
      update.run();
    } else {
      runInUi(widget.getDisplay(), () -> updateWidget(widget, update));
    }
  }
  
  /**
   * A menu event for a menu that has gone needs no handling.
   */
  public static boolean shouldSkip(Menu menu) {
    return isDisposed(menu);
  }
  
  public static CTabFolder createTabFolder(Composite parent) {
    CTabFolder folder = new CTabFolder(parent, SWT.TOP | SWT.BORDER);
    folder.setSimple(false);
    return folder;
  }
  
  public static CTabItem createTabItem(CTabFolder folder, int style) {
    return new CTabItem(folder, style);
  }
  
  /**
   * Brings the tab that shows the control to the front, so the user sees what a close question is
   * about.
   */
  public static void prepareClose(Control control) {
    for (Control c = control; c != null; c = c.getParent()) {
      if (c.getParent() instanceof CTabFolder) {
        CTabFolder folder = (CTabFolder) c.getParent();
        for (CTabItem item : folder.getItems()) {
          if (item.getControl() == c) {
            folder.setSelection(item);
          }
        }
      }
    }
  }
  
  /**
   * Opens the link's targets (the href of its &lt;a&gt; tags) in the system browser or mail
   * program.
   */
  public static void configureLink(Link link) {
    link.addListener(SWT.Selection, e -> {
      if (!Program.launch(e.text)) {
        Logger.warn("Unable to open {0}", e.text);
      }
    });
  }
  
  /**
   * An empty cell in a grid.
   */
  public static Label addFiller(Composite parent) {
    return new Label(parent, SWT.NONE);
  }
}
