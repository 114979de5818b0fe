/*
 * Tests the GUI building blocks and provides helpers that other tests import: a recursive widget
 * finder, a collector of label texts from newly opened shells, a key event builder and a wait loop
 * that pumps the SWT event queue. Each test creates widgets on a fresh shell and drives them by
 * firing SWT events directly, not through the operating system. It then checks text, selection and
 * listener effects. All shells of the display are disposed after every test, so popups and dialogs
 * do not carry over.
 */
package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.docsview.tableview.FieldClickAction;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.settings.AppSettings;

public class WidgetsTest {
  final Display display = Display.getDefault();
  final Shell shell = new Shell(display);
  
  @AfterEach
  void close() {
    Arrays.stream(display.getShells()).forEach(Shell::dispose);
  }
  
  /**
   * Asynchronous UI updates only run when the UI thread reads events, so this keeps dispatching
   * until the condition holds or five seconds pass. The final assert fails the test on timeout.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    Display display = Display.getDefault();
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      // readAndDispatch returns false when the queue is empty, and the short sleep keeps the loop
      // from spinning.
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
    assertTrue(condition.getAsBoolean());
  }
  
  /**
   * For example, event('z', 'z', SWT.MOD1) stands for the undo shortcut; the character is cast
   * down to char.
   */
  static Event event(int character, int keyCode, int stateMask) {
    Event e = new Event();
    e.character = (char) character;
    e.keyCode = keyCode;
    e.stateMask = stateMask;
    return e;
  }
  
  /**
   * Depth first in getChildren order: a composite is added before its own children, and the parent
   * passed in is not included.
   */
  public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Control c : parent.getChildren()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Composite) {
        found.addAll(find((Composite) c, type));
      }
    }
    return found;
  }
  
  /** The label texts of the shells that opened since the given ones. */
  public static List<String> popupTexts(Shell[] before) {
    List<String> texts = new ArrayList<>();
    // Shells present in before are excluded, so only labels of shells opened since then are
    // collected.
    Arrays.stream(Display.getDefault().getShells()).filter(s -> !Arrays.asList(before).contains(s))
        .forEach(s -> find(s, Label.class).forEach(l -> texts.add(l.getText())));
    return texts;
  }
  
  @Test
  void placeholderTextField() {
    PlaceholderTextField field = new PlaceholderTextField(shell, " Search ");
    AtomicInteger changes = new AtomicInteger();
    field.addChangeListener(changes::incrementAndGet);
    Text text = field.getTextWidget();
    // The placeholder is shown trimmed, and getUserText stays empty while it is shown.
    assertEquals("Search", text.getText());
    assertFalse(field.getUserText().isPresent());
    
    // Focus-in clears the placeholder so the user types into an empty box.
    text.notifyListeners(SWT.FocusIn, new Event());
    assertEquals("", text.getText());
    text.insert("ab");
    assertEquals("ab", field.getUserText().get());
    int typed = changes.get();
    // Inserting text counts as a change; only that some changes happened is checked, not how many.
    assertTrue(typed > 0);
    
    // ESC (character 27) through the Traverse listener puts the placeholder back.
    text.notifyListeners(SWT.Traverse, event(27, SWT.ESC, 0));
    assertEquals("Search", text.getText());
    assertFalse(field.getUserText().isPresent());
    assertEquals(typed + 1, changes.get(), "the reset is a change");
    
    // focus and leave without typing: the placeholder comes back
    text.notifyListeners(SWT.FocusIn, new Event());
    text.notifyListeners(SWT.FocusOut, new Event());
    assertEquals("Search", text.getText());
    
    int before = changes.get();
    field.setText("x");
    assertEquals("x", text.getText());
    // setText counts as exactly one change.
    assertEquals(before + 1, changes.get());
  }
  
  @Test
  void textUndoManager() throws Exception {
    Text text = new Text(shell, SWT.SINGLE);
    // MOD1 is Ctrl on most platforms and Command on macOS, so MOD1+Z undoes and MOD1+Y redoes.
    TextUndoManager.install(text);
    Event undo = event('z', 'z', SWT.MOD1);
    text.insert("a");
    text.insert("b");
    // The pause of more than a second puts c into an undo step of its own, while a and b, typed
    // together, share one.
    Thread.sleep(1100);
    text.insert("c");
    
    text.notifyListeners(SWT.KeyDown, undo);
    assertEquals("ab", text.getText(), "c was typed more than a second later");
    text.notifyListeners(SWT.KeyDown, event('z', 'z', SWT.MOD1));
    assertEquals("", text.getText(), "a and b undo together");
    text.notifyListeners(SWT.KeyDown, event('z', 'z', SWT.MOD1));
    // Undo with nothing left to undo leaves the text as it is.
    assertEquals("", text.getText());
    
    text.notifyListeners(SWT.KeyDown, event('y', 'y', SWT.MOD1));
    assertEquals("ab", text.getText());
    text.notifyListeners(SWT.KeyDown, event('y', 'y', SWT.MOD1));
    assertEquals("abc", text.getText());
    
    text.insert("d");
    text.notifyListeners(SWT.KeyDown, event('y', 'y', SWT.MOD1));
    assertEquals("abcd", text.getText(), "typing clears the redo history");
  }
  
  @Test
  void typeAheadSearch() {
    Text text = new Text(shell, SWT.SINGLE);
    TypeAheadSearch search = new TypeAheadSearch(text, new TextControlAdapter(), new String[] {"Apple", "Banana", "Apricot"});
    Event b = event('b', 'b', 0);
    // Typing b into the empty box completes it to Banana regardless of case. The added tail from 1
    // to 6 is selected so that the next key replaces it, and doit is cleared so SWT does not
    // insert the b itself.
    text.notifyListeners(SWT.KeyDown, b);
    assertEquals("Banana", text.getText());
    assertEquals(1, text.getSelection().x);
    assertEquals(6, text.getSelection().y);
    assertFalse(b.doit);
    
    text.setText("ap");
    text.setSelection(2);
    // With ap typed and the caret at 2, r makes apr, which completes to Apricot in the candidate's
    // own case, and the selection starts after the three typed characters.
    text.notifyListeners(SWT.KeyDown, event('r', 'r', 0));
    assertEquals("Apricot", text.getText());
    assertEquals(3, text.getSelection().x);
    
    Event digit = event('1', '1', 0);
    // Apr1 matches nothing, so the key is left to SWT; firing the event inserts no text, so the
    // text is unchanged.
    text.notifyListeners(SWT.KeyDown, digit);
    assertTrue(digit.doit);
    assertEquals("Apricot", text.getText());
    
    // After unregister, keys no longer trigger completion.
    search.unregister();
    text.setText("");
    text.notifyListeners(SWT.KeyDown, event('b', 'b', 0));
    assertEquals("", text.getText());
  }
  
  @Test
  void infoButtonBar() {
    InfoButtonBar bar = new InfoButtonBar(shell);
    List<Object> area = new ArrayList<>();
    // The consumer receives the content composite, whose parent is the bar.
    bar.provideContentArea(area::add);
    assertSame(bar, ((Composite) area.get(0)).getParent());
    // The tool bar is the bar's second child.
    ToolBar toolBar = (ToolBar) bar.getChildren()[1];
    
    Shell[] before = display.getShells();
    toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals(before.length, display.getShells().length, "no text, no popup");
    
    bar.setInfoText("How this section works");
    toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals(List.of("How this section works"), popupTexts(before));
  }
  
  static FieldEntry entry(String text, FieldType type, FieldClickAction action) {
    return new FieldEntry() {
      public String getText() {
        return text;
      }
      
      public FieldType getFieldType() {
        return type;
      }
      
      public FieldClickAction getClickHandler() {
        return action;
      }
    };
  }
  
  /**
   * The mouse-up event carries no position; the click at x = -5 below shows that the list judges a
   * release by the position of the preceding move.
   */
  static void click(Label label, int x, int y) {
    Event move = new Event();
    move.x = x;
    move.y = y;
    label.notifyListeners(SWT.MouseMove, move);
    Event up = new Event();
    up.button = 1;
    label.notifyListeners(SWT.MouseUp, up);
  }
  
  @Test
  void fieldEntryList() {
    FieldEntryList list = new FieldEntryList(shell);
    List<Object> clicked = new ArrayList<>();
    FieldClickAction toAddress = () -> { };
    list.populate(List.of(entry("root", FieldType.OBJECT, null), entry("a&b", FieldType.ARRAY, toAddress),
        entry("city", null, () -> { })), clicked::add);
    shell.setSize(400, 100);
    shell.layout(true, true);
    
    Control[] children = list.getChildren();
    // Three entries give five children, entry, >, entry, >, entry; each entry is a composite
    // holding an optional type icon and a label.
    assertEquals(5, children.length);
    assertEquals(">", ((Label) children[1]).getText());
    assertEquals(">", ((Label) children[3]).getText());
    Control[] second = ((Composite) children[2]).getChildren();
    assertNotNull(((Label) second[0]).getImage(), "type icon");
    Label secondText = (Label) second[1];
    // The & is doubled so SWT shows it as written.
    assertEquals("a&&b", secondText.getText());
    // An entry without a field type gets only its label.
    assertEquals(1, ((Composite) children[4]).getChildren().length, "no type, no icon");
    
    click(secondText, 2, 2);
    // The consumer receives the entry's own click action.
    assertEquals(List.of(toAddress), clicked);
    click(secondText, -5, 2);
    assertEquals(1, clicked.size(), "released outside the label");
    click((Label) ((Composite) children[0]).getChildren()[1], 2, 2);
    assertEquals(1, clicked.size(), "entry without click action");
    
    list.populate(List.of(entry("only", FieldType.STRING, null)), clicked::add);
    // Populating again replaces the old children, and a single entry has no separator.
    assertEquals(1, list.getChildren().length);
  }
  
  @Test
  void editActivationStrategy() {
    TableViewer viewer = new TableViewer(shell);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setInput(List.of("a", "b"));
    EditActivationStrategy strategy = new EditActivationStrategy(viewer);
    shell.setLayout(new FillLayout());
    shell.setSize(200, 200);
    // Layout gives the rows real bounds, so the point just inside the first row finds a cell.
    shell.layout();
    Rectangle first = viewer.getTable().getItem(0).getBounds();
    ViewerCell cell = viewer.getCell(new Point(first.x + 1, first.y + 1));
    Event e = new Event();
    e.widget = viewer.getTable();
    // The same Event is reused, because each MouseEvent and KeyEvent copies its fields when
    // constructed; later changes to e do not reach earlier events.
    e.count = 2;
    e.button = 1;
    MouseEvent doubleClick = new MouseEvent(e);
    e.button = 3;
    MouseEvent rightDoubleClick = new MouseEvent(e);
    e.keyCode = SWT.F2;
    KeyEvent f2 = new KeyEvent(e);
    e.keyCode = 'x';
    KeyEvent x = new KeyEvent(e);
    
    assertTrue(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, doubleClick)), "whatever the selection");
    // Only a left-button double click activates the editor.
    assertFalse(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, rightDoubleClick)));
    // F2 activates editing only when exactly one element is selected: this case has none, below
    // comes one, and then two.
    assertFalse(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, f2)), "nothing selected");
    viewer.setSelection(new StructuredSelection("a"));
    assertTrue(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, f2)));
    // Other keys never activate the editor.
    assertFalse(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, x)));
    viewer.setSelection(new StructuredSelection(List.of("a", "b")));
    assertFalse(strategy.isEditorActivationEvent(new ColumnViewerEditorActivationEvent(cell, f2)));
  }
  
  /**
   * A tree node whose children future the test completes by hand, to control when loading
   * finishes; hasChildren is always true, so each node can be expanded.
   */
  static class Item implements ExpandableItem {
    final String name;
    final CompletableFuture<List<Item>> children = new CompletableFuture<>();
    
    Item(String name) {
      this.name = name;
    }
    
    public CompletableFuture getChildrenFuture() {
      return children;
    }
    
    public boolean hasChildren() {
      return true;
    }
    
    public Image getImage() {
      return null;
    }
    
    public String toString() {
      return name;
    }
  }
  
  @Test
  void treeBrowserPanel() throws Exception {
    Item root = new Item("root");
    TreeBrowserPanel panel = new TreeBrowserPanel(shell, root);
    Tree tree = (Tree) panel.getChildren()[0];
    // Until the root's future completes, the tree shows a Loading... placeholder and the initial
    // load is not done.
    assertEquals("Loading...", tree.getItem(0).getText());
    assertFalse(panel.initialLoad.isDone());
    
    Item db = new Item("db");
    root.children.complete(List.of(db, new Item("admin")));
    // The panel fills the tree asynchronously, so events are pumped until both children appear.
    waitFor(() -> tree.getItemCount() == 2 && "admin".equals(tree.getItem(1).getText()));
    assertTrue(panel.initialLoad.isDone());
    
    // Expanding db requests its children and shows the placeholder until they arrive.
    panel.getTreeViewer().expandToLevel(tree.getItem(0).getData(), 1);
    assertEquals("Loading...", tree.getItem(0).getItem(0).getText());
    db.children.complete(List.of(new Item("users")));
    waitFor(() -> "users".equals(tree.getItem(0).getItem(0).getText()));
  }
  
  @Test
  void customDialogNotShownAgain() throws Exception {
    // Points the settings at a new temporary directory and reloads them, so the hidden-dialog list
    // starts empty.
    System.setProperty("t3.settings.dir", Files.createTempDirectory("t3").toString());
    AppSettings.reload();
    AtomicInteger shown = new AtomicInteger();
    // first_steps is the key under which the "don't show again" choice is remembered, as the check
    // below shows.
    Runnable show = () -> Dialogs.showCustom(shell, "First steps", parent -> {
      shown.incrementAndGet();
      return new Label(parent, SWT.NONE);
    }, 2, "first_steps", new String[] {IDialogConstants.OK_LABEL}, SWT.NONE, 0);
    
    // closes the dialog with OK, ticking "don't show again" when asked
    boolean[] tick = {false};
    Runnable pressButtons = () -> {
      for (Shell s : display.getShells()) {
        if ("First steps".equals(s.getText())) {
          List<Button> buttons = find(s, Button.class);
          Button toggle = buttons.stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
          // setSelection sends no event, so the Selection event is fired by hand for the dialog to
          // notice the tick.
          toggle.setSelection(tick[0]);
          toggle.notifyListeners(SWT.Selection, new Event());
          buttons.stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
              .notifyListeners(SWT.Selection, new Event());
        }
      }
    };
    // showCustom blocks until the dialog closes, so the buttons are pressed from a timer that
    // fires 300 ms later inside the dialog's event loop.
    display.timerExec(300, pressButtons);
    show.run();
    assertEquals(1, shown.get());
    tick[0] = true;
    display.timerExec(300, pressButtons);
    show.run();
    // The dialog that is ticked is still shown this time; the tick only affects later calls.
    assertEquals(2, shown.get());
    
    // Reloading from disk shows that the choice was saved and not just kept in memory.
    AppSettings.reload();
    assertTrue(AppSettings.getInstance().getHiddenDialogs().contains("first_steps"));
    display.timerExec(300, pressButtons);
    show.run();
    // The third call returns without building the content.
    assertEquals(2, shown.get(), "not shown again");
  }
}
