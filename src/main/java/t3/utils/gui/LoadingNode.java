package t3.utils.gui;

/**
 * Stands in for the children of a node while they load.
 */
class LoadingNode extends TreeNode
{
	LoadingNode(TreeNode parent)
	{
		super(parent);
	}
	
	@Override
	public String toString()
	{
		return "Loading...";
	}
	
	@Override
	boolean hasChildren()
	{
		return false;
	}
}
