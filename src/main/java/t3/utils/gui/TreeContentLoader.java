/*
 * Content provider for a TreeBrowserPanel's tree viewer. Children come from each item's future. A
 * finished future is turned straight into ItemTreeNode children. A pending one returns a single
 * LoadingNode and schedules a refresh for when it completes. inputChanged must run before any
 * refresh, because it stores the viewer that the callback uses. The first successful load
 * completes the owner's initialLoad future.
 */
package t3.utils.gui;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.ui.UiUtils;

class TreeContentLoader implements ITreeContentProvider
{
	private TreeViewer treeViewer;
	
	final TreeBrowserPanel owner;
	
	TreeContentLoader(TreeBrowserPanel owner)
	{
		super();
		
		this.owner=owner;
		treeViewer=null;
	}
	
	@Override
	public void dispose()
	{}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// The cast requires the viewer to be a TreeViewer.
		this.treeViewer=(TreeViewer)viewer;
	}
	
	@Override
	public Object[] getElements(Object tvInput)
	{
		ItemTreeNode node=(ItemTreeNode)tvInput;
		
		CompletableFuture childrenFuture=node.item.getChildrenFuture();
		
		// Either outcome is known here: get either returns the list at once or throws the stored
		// failure.
		if(childrenFuture.isDone()) {
			try {
				
				Object[] children=((List)childrenFuture.get()).stream()
					.map(expandable -> new ItemTreeNode((ExpandableItem)expandable, node))
					.toArray();
				
				// set initial tree loaded flag
				if(!owner.initialLoad.isDone()) owner.initialLoad.complete(null);
				
				return children;
			}
			catch(InterruptedException e) {
				Logger.error(e);
				// Interruption is only logged. The viewer gets null as the child array.
				return null;
			}
			catch(ExecutionException e) {
				Throwable cause=e.getCause();
				
				// The error dialog is shown on the UI thread before rethrowing. The cause is
				// wrapped unchecked, because this interface method cannot throw checked
				// exceptions.
				Dialogs.showError(owner.getShell(), "Error", cause);
				
				throw new RuntimeException(cause);
			}
		}
		else {
			// Captured now, on the UI thread, because the completion callback may run on another
			// thread.
			Display d=Display.getCurrent();
			
			// process children asynchronously
			childrenFuture.whenComplete((s, t) -> d.asyncExec(() -> {
				// The tree may be disposed before the load finishes, so refreshing it then is
				// skipped.
				if(!UiUtils.isDisposed(treeViewer.getTree())) {
					treeViewer.refresh(tvInput);
				}
			}));
			
			// return only a dummy "loading..." node
			return new TreeNode[] { new LoadingNode(node) };
		}
	}
		
	@Override
	public Object[] getChildren(Object parentElement)
	{
		// Roots and children load the same way, from the node's item future.
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element)
	{
		if(element==null) return null;
		
		return ((TreeNode)element).parent;
	}
	
	@Override
	public boolean hasChildren(Object element)
	{
		return ((TreeNode)element).hasChildren();
	}
}
