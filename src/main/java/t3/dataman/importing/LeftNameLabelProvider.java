/*
 * Shows the parent-table column of each join condition row as the left cell's text; rows are the
 * JoinCondition entries of the state's conditions list.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.querytree.JoinCondition;

class LeftNameLabelProvider extends ColumnLabelProvider {
    final RelationEditor editor;

    LeftNameLabelProvider(RelationEditor editor) {
        this.editor = editor;
    }

    @Override
    public String getText(Object element) {
        var cond = (JoinCondition) element;
        return cond.getParentTableColumn();
    }
}
