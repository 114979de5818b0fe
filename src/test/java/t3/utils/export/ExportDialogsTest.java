/*
 * Drives the export dialogs and panels without a user: they are opened on a shell, their widgets
 * are found by walking the control tree with WidgetsTest.find, and selection events are fired by
 * hand. The tests check the format choice dialog, the file name panel's defaults, validation and
 * input filtering, and the text of the info popup and the warning. After each test every shell of
 * the display is disposed, which also closes any popup opened during it.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.*;
import static t3.utils.gui.WidgetsTest.find;
import static t3.utils.gui.WidgetsTest.popupTexts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExportDialogsTest {
  final Display display = Display.getDefault();
  final Shell shell = new Shell(display);
  
  @AfterEach
  void close() {
    Arrays.stream(display.getShells()).forEach(Shell::dispose);
  }
  
  /**
   * Anonymous ExportFormatChoice with a fixed title and description.
   */
  static ExportFormatChoice choice(String title, String extra) {
    return new ExportFormatChoice() {
      public String getDescriptionTitle() {
        return title;
      }
      
      public String getDescriptionExtra() {
        return extra;
      }
    };
  }
  
  @Test
  void exportFormatDialog() {
    ExportFormatChoice json = choice("JSON", "One document per line");
    ExportFormatChoice csv = choice("CSV", "Comma-separated columns");
    ExportFormatDialog dialog = new ExportFormatDialog(shell, List.of(json, csv));
    // Without this, open would run a nested event loop until the dialog closed, and the test could
    // not go on.
    dialog.setBlockOnOpen(false);
    dialog.open();
    
    // Radio buttons are told apart by the SWT.RADIO style bit; their order follows the list given
    // to the dialog.
    List<Button> radios = find(dialog.getShell(), Button.class).stream()
        .filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
    assertEquals(List.of("JSON", "CSV"), radios.stream().map(Button::getText).toList());
    assertTrue(radios.get(0).getSelection());
    assertSame(json, dialog.getSelectedOption());
    List<String> labels = find(dialog.getShell(), Label.class).stream().map(Label::getText).toList();
    assertTrue(labels.contains("One document per line"));
    
    // setSelection sends no Selection event, so both states are set here and the events are fired
    // by hand.
    radios.get(0).setSelection(false);
    radios.get(1).setSelection(true);
    radios.get(1).notifyListeners(SWT.Selection, new Event());
    // the button that lost the selection is told too
    radios.get(0).notifyListeners(SWT.Selection, new Event());
    assertSame(csv, dialog.getSelectedOption());
    labels = find(dialog.getShell(), Label.class).stream().map(Label::getText).toList();
    assertTrue(labels.contains("Comma-separated columns"));
    assertFalse(labels.contains("One document per line"));
    dialog.close();
  }
  
  @Test
  void fileNameOptionsPanel() {
    // the program's machines are not Windows: five shared characters and the ampersand, no prefix
    FileNameOptionsPanel panel = new FileNameOptionsPanel(shell);
    List<Text> boxes = find(shell, Text.class);
    // Six boxes, one for each character that gets replaced.
    assertEquals(6, boxes.size());
    assertEquals(ValidationResult.COMPLETE, panel.validate());
    FileNameSettings defaults = panel.getSettings();
    assertEquals("", defaults.getPrefix());
    // Every replaced character defaults to an underscore, and the prefix is empty.
    assertEquals(Map.of("<", "_", ">", "_", ":", "_", "/", "_", "|", "_", "&", "_"), defaults.getReplacements());
    
    boxes.get(5).setText("");
    // Emptying any one box, here the sixth, makes the replacements incomplete.
    assertEquals(ValidationResult.CHAR_REPLACEMENT_INCOMPLETE, panel.validate());
    
    // Mutable, so it can be edited below into the expected result.
    Map<String, String> replacements = new HashMap<>(Map.of("<", "(", ">", ")", "&", "+", "?", "q"));
    // Only the panel's six characters are kept: ? is dropped, and :, / and |, which the given map
    // lacks, fall back to _.
    panel.setSettings(new FileNameSettings("x", replacements));
    replacements.remove("?");
    replacements.putAll(Map.of(":", "_", "/", "_", "|", "_"));
    assertEquals(replacements, panel.getSettings().getReplacements());
    assertEquals(ValidationResult.COMPLETE, panel.validate());
    
    // reserved characters are refused, whether typed or set
    boxes.get(0).setText("|");
    boxes.get(1).setText("");
    boxes.get(1).insert("&");
    // The first box rejects | and keeps the ( set above.
    assertEquals("(", boxes.get(0).getText());
    // Inserted text passes through the same filter as setText.
    assertEquals("", boxes.get(1).getText());
    boxes.get(1).setText("?");
    assertEquals("?", boxes.get(1).getText(), "reserved on Windows only");
    boxes.get(1).setText("ab");
    // Setting ab leaves only the first character.
    assertEquals("a", boxes.get(1).getText(), "one character");
  }
  
  @Test
  void fileNameInfoPopup() {
    new FileNameOptionsPanel(shell);
    Shell[] before = display.getShells();
    // The info button is the first item of the panel's tool bar.
    ToolBar toolBar = find(shell, ToolBar.class).get(0);
    toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
    
    List<String> texts = popupTexts(before);
    assertEquals(1, texts.size());
    // The doubled ampersand is how an SWT label shows a single & instead of taking it as a
    // mnemonic marker.
    assertTrue(texts.get(0).contains("<, >, :, /, |, &&\n"), texts.get(0));
  }
  
  @Test
  void fileNameWarningContent() {
    new FileNameWarningContent(shell);
    String text = find(shell, Label.class).get(0).getText();
    assertTrue(text.startsWith("Note that using the characters:\n\n<, >, :, /, |, &&\n"), text);
    // The text must not mention LPT1, which matches the non-Windows character set above.
    assertFalse(text.contains("LPT1"));
  }
}
