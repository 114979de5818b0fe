package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.ui.TextEditingSupport;

/**
 * Renames a dataset in place. The new name goes to the panel's item action, which checks it and
 * renames the dataset everywhere it is referred to.
 */
class TreeAliasEditingSupport extends TextEditingSupport {

	final RelationTreePanel owner;

	TreeAliasEditingSupport(RelationTreePanel owner, ColumnViewer viewer) {
		super(viewer);
		this.owner = owner;
	}

	@Override
	protected Object getValue(Object element) {
		return ((RelationNode) element).getDataset().getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		owner.onItemAction.accept(((RelationNode) element).getDataset().getName(), (String) value);
	}

}
