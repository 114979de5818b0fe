package t3.utils.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * A column whose cells run an action when an edit starts on them, instead of opening an editor.
 */
public abstract class ActionEditingSupport extends EditingSupport {
  
  protected ActionEditingSupport(ColumnViewer viewer) {
    super(viewer);
  }
  
  protected abstract void applyEdit(Object cell);
  
  /**
   * Asked when an edit starts on the cell: runs the action, and refuses the in-place edit.
   */
  @Override
  protected boolean canEdit(Object element) {
    applyEdit(element);
    return false;
  }
  
  @Override
  protected CellEditor getCellEditor(Object element) {
    return null;
  }
  
  @Override
  protected Object getValue(Object element) {
    return null;
  }
  
  @Override
  protected void setValue(Object element, Object value) {
  }
}
