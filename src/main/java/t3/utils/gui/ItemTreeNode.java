/*
 * Tree node that wraps an ExpandableItem. It takes its label and hasChildren answer from the item.
 */
package t3.utils.gui;

import java.util.Objects;

class ItemTreeNode extends TreeNode
{
	final ExpandableItem item;
	
	public ItemTreeNode(ExpandableItem item, TreeNode parent)
	{
		super(parent);
		
		this.item=item;
	}
	
	public String toString()
	{
		return item.toString();
	}
	
	public boolean hasChildren()
	{
		return item.hasChildren();
	}
	
	/**
	 * Two nodes are equal when their items are equal. The parent is ignored, so nodes rebuilt on
	 * each refresh compare equal to earlier ones.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(this==o) return true;
		if(o==null||getClass()!=o.getClass()) return false;
		ItemTreeNode itemTreeNode=(ItemTreeNode)o;
		return Objects.equals(item, itemTreeNode.item);
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(item);
	}
}
