/*
 * Supplies the icon, text and background colour for each dataset tree row. Each element must be an
 * ImportNode; every getter casts the element and delegates to the matching node method.
 */
package t3.dataman.importing;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class DatasetLabelProvider extends ColumnLabelProvider {

	final RelationTreePanel owner;

	DatasetLabelProvider(RelationTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public Image getImage(Object element) {
		return ((ImportNode) element).getIcon();
	}

	@Override
	public String getText(Object element) {
		return ((ImportNode) element).getDisplayText();
	}

	@Override
	public Color getBackground(Object element) {
		return ((ImportNode) element).getBackgroundColor();
	}

}
