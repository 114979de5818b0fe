package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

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

	@Override
	public Color getBackground(Object element) {
		return ((ImportNode) element).getBackgroundColor();
	}

}
