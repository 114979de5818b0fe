package t3.dataman.importing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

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
		return join == input.relation ? Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND) : null;
	}
}
