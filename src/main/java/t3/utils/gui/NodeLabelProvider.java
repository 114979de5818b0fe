/*
 * Labels tree nodes with their toString. It takes images only from ItemTreeNode items.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class NodeLabelProvider extends LabelProvider
{
	public NodeLabelProvider()
	{
		super();
	}
	
	@Override
	public String getText(Object element)
	{
		return element.toString();
	}
	
	@Override
	public Image getImage(Object element)
	{
		// Any other node type, such as the loading node, gets no image.
		return element instanceof ItemTreeNode
			? ((ItemTreeNode)element).item.getImage()
			: null;
	}
}
