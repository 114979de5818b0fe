/*
 * Labels the middle cell of every condition row with a fixed "=" sign, whatever the row holds.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class OperatorLabelProvider extends ColumnLabelProvider {
    final RelationEditor editor;

    OperatorLabelProvider(RelationEditor editor) {
        this.editor = editor;
    }

    @Override
    public String getText(Object element) {
        return "=";
    }
}
