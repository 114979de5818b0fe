package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The dataset's alias: the name fields and relations refer to it by.
 */
class AliasLabelProvider extends ColumnLabelProvider {

	final RelationTreePanel owner;

	AliasLabelProvider(RelationTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return ((RelationNode) element).getDataset().getName();
	}

}
