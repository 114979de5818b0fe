package t3.dataman.importing;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.querytree.JoinCondition;

/**
 * The conditions joining the dataset to its parent, e.g. "a.id = b.aid AND a.x = b.y"; empty for
 * the root's table.
 */
class JoinedOnLabelProvider extends ColumnLabelProvider {

	final RelationTreePanel owner;

	JoinedOnLabelProvider(RelationTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		RelationNode node = (RelationNode) element;
		if (node.getParentName() == null) {
			return "";
		}
		List<JoinCondition> conditions = node.getConditions();
		return RelationTreePanel.joinCondition(node.getParentName(), node.getDataset().getName(),
				conditions == null ? Collections.emptyList() : conditions);
	}

	@Override
	public Color getBackground(Object element) {
		return ((ImportNode) element).getBackgroundColor();
	}

}
