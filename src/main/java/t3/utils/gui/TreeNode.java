package t3.utils.gui;

abstract class TreeNode
{
	/**
	 * The node whose children list created this one.
	 */
	final TreeNode parent;
	
	public TreeNode(TreeNode parent)
	{
		this.parent=parent;
	}
	
	/**
	 * Intended to return true, if a tree-viewer should attempt to query the
	 * node for children.
	 */
	abstract boolean hasChildren();
}
