package t3.utils.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a column's cells in a text field; subclasses give the value and take the edited text.
 */
public abstract class TextEditingSupport extends EditingSupport {
  private CellEditor editor;
  
  protected TextEditingSupport(ColumnViewer viewer) {
    super(viewer);
  }
  
  @Override
  protected CellEditor getCellEditor(Object element) {
    if (editor == null) {
      editor = new TextCellEditor((Composite) getViewer().getControl());
    }
    return editor;
  }
  
  @Override
  protected boolean canEdit(Object element) {
    return true;
  }
}
