package t3.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * Interface for class which can be part of hierarchical structure,
 * with a tree viewer like SWT Tree control.
 *
 */
public interface ExpandableItem
{
	/**
	 * Expected to yield a List of ExpandableItem; TreeContentLoader casts each element.
	 */
	public CompletableFuture getChildrenFuture();
	
	public boolean hasChildren();
	
	public Image getImage();
}
