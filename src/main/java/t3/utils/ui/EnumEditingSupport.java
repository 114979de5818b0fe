package t3.utils.ui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.InsertionMode;

/**
 * Edits a column's insertion mode in a drop-down of the values the subclass offers, each shown
 * by its long description.
 */
public abstract class EnumEditingSupport extends EditingSupport {
  private ComboBoxViewerCellEditor editor;
  
  protected EnumEditingSupport(ColumnViewer viewer) {
    super(viewer);
  }
  
  protected abstract Object[] getValues();
  
  protected abstract Object getCellMode(Object element);
  
  protected abstract void setMode(Object element, InsertionMode mode);
  
  @Override
  protected CellEditor getCellEditor(Object element) {
    if (editor == null) {
      editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
      editor.setContentProvider(ArrayContentProvider.getInstance());
      editor.setLabelProvider(LabelProvider.createTextProvider(mode -> ((InsertionMode) mode).toLongDescription()));
    }
    editor.setInput(getValues());
    return editor;
  }
  
  @Override
  protected boolean canEdit(Object element) {
    return true;
  }
  
  @Override
  protected Object getValue(Object element) {
    return getCellMode(element);
  }
  
  /**
   * A closed drop-down without a choice gives null, which leaves the element unchanged.
   */
  @Override
  protected void setValue(Object element, Object value) {
    if (value != null) {
      setMode(element, (InsertionMode) value);
    }
  }
}
