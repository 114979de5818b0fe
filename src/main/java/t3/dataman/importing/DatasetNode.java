/*
 * A tree row for a dataset joined one-to-one, with the one-to-one icon. Its parent name, its join
 * conditions and, through the constructor, its dataset all come from the JoinRelation.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ResourceImages;
import t3.utils.querytree.DatasetJoin;
import t3.utils.querytree.JoinCondition;
import t3.utils.querytree.JoinRelation;

/**
 * A dataset joined one-to-one into its join's rows.
 */
class DatasetNode extends RelationNode {

	/**
	 * The relation this row stands for; getParentName and getConditions both read from it.
	 */
	final JoinRelation joinRelation;

	DatasetNode(RelationTreeInput input, DatasetJoin join, JoinRelation joinRelation) {
		super(input, join, joinRelation.getDataset());
		this.joinRelation = joinRelation;
	}

	@Override
	Image getIcon() {
		return ResourceImages.getImage("/t3/utils/other/one_to_one_add.png");
	}

	@Override
	String getParentName() {
		return joinRelation.getParentDatasetName();
	}

	@Override
	List<JoinCondition> getConditions() {
		return joinRelation.getJoinConditions();
	}
}
