package t3.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

/**
 * A tree of the root item's children, each level loaded when it is first shown. A "Loading..."
 * node stands in while an item's children future is running.
 */
public class TreeBrowserPanel extends Composite
{
	/**
	 * Completes when the first children list has been shown.
	 */
	final CompletableFuture initialLoad=new CompletableFuture();
	
	private final TreeViewer treeViewer;
	
	public TreeBrowserPanel(Composite parent, ExpandableItem root)
	{
		super(parent, SWT.NONE);
		
		setLayout(LayoutBuilder.fillDefaults().create());
		
		treeViewer=new TreeViewer(this, SWT.BORDER|SWT.SINGLE);
		treeViewer.getTree().setLayoutData(GridDataFactory2.fillDefaults().grab(true, true).create());
		treeViewer.setContentProvider(new TreeContentLoader(this));
		treeViewer.setLabelProvider(new NodeLabelProvider());
		treeViewer.setInput(new ItemTreeNode(root, null));
	}
	
	public TreeViewer getTreeViewer()
	{
		return treeViewer;
	}
}
