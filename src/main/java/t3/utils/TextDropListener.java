/*
 * Entering the widget asks for a copy, and a drop of string data focuses the widget and then hands
 * the text to the importer.
 */
package t3.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Hands text dropped on a text widget to an importer, as a copy.
 */
public class TextDropListener extends DropTargetAdapter {
  private final Text text;
  private final Consumer<String> importer;
  
  public TextDropListener(Text text, Consumer<String> importer) {
    this.text = text;
    this.importer = importer;
  }
  
  @Override
  public void dragEnter(DropTargetEvent event) {
    // Asking for a copy on entry leaves the dragged data in its source.
    event.detail = DND.DROP_COPY;
  }
  
  @Override
  public void drop(DropTargetEvent event) {
    // Data of any other type is ignored, and the widget gets focus before the importer runs.
    if (event.data instanceof String) {
      text.setFocus();
      importer.accept((String) event.data);
    }
  }
}
