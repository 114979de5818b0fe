package t3.dataman.importing;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorFactory;
import t3.utils.querytree.DatasetJoin;

/**
 * A row of the dataset tree: a dataset of one join. Rows of the join the schema tree's selection
 * belongs to are highlighted.
 */
abstract class ImportNode {

	final RelationTreeInput input;
	final DatasetJoin join;

	ImportNode(RelationTreeInput input, DatasetJoin join) {
		this.input = input;
		this.join = join;
	}

	DatasetJoin getJoin() {
		return join;
	}

	abstract Image getIcon();

	abstract String getDisplayText();

	Color getBackgroundColor() {
		return join == input.relation ? ColorFactory.rgb(255, 248, 200) : null;
	}
}
