package t3.dataman.importing;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ResourceImages;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.JoinCondition;
import t3.utils.querytree.TableRef;

/**
 * The main dataset of a join: the root's table, or the table an array brings in. Rows are equal
 * when they show the same dataset objects, so the viewer finds them again after a refresh.
 */
class RelationNode extends ImportNode {

	final TableRef dataset;

	RelationNode(RelationTreeInput input, DatasetJoin join, TableRef dataset) {
		super(input, join);
		this.dataset = dataset;
	}

	TableRef getDataset() {
		return dataset;
	}

	@Override
	Image getIcon() {
		return ResourceImages.getImage("/t3/utils/fc/16x16/main_dataset_add.png");
	}

	@Override
	String getDisplayText() {
		return dataset.getQualifiedName();
	}

	/**
	 * The name of the dataset this one is joined to; null for the root's table.
	 */
	String getParentName() {
		return join.getParentDataset();
	}

	/**
	 * The conditions joining it to its parent; null for the root's table.
	 */
	List<JoinCondition> getConditions() {
		return join.getJoinConditions();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((RelationNode) o).join == join && ((RelationNode) o).dataset == dataset;
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(join), System.identityHashCode(dataset));
	}
}
