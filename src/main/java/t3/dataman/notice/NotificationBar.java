/*
 * Shows posted notices one at a time in a colored band above its siblings. Notices wait on a stack
 * guarded by its own monitor: show hands the builder's notification to enqueue on the display
 * thread, which drops suppressed or duplicate texts, pushes it and calls refresh, so the newest
 * notice is the one rendered. The close button and links pop the top notice through dismiss,
 * exposing the one below, and an empty stack collapses the band to zero height. Permanent
 * dismissals record the key and license version in AppSettings, which enqueue consults for
 * dismissable notices.
 */
package t3.dataman.notice;

import com.google.common.base.Strings;

import java.util.Stack;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.lic.Version;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.ResourceImages;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.settings.AppSettings;

/**
 * Form is: message link dismiss link.
 * The message is marked with different colors according to the {@link Notification#getLevel()}.
 * It can be closed once, or suppressed for its license version via the
 * {@link #dismissLink}.
 */
public final class NotificationBar extends Composite implements Notifier {

	/**
	 * Compound steps such as search then push, or filter then removeAll, hold this lock, since
	 * Stack only synchronizes single calls.
	 */
	private final Stack<Notification> pending = new Stack<Notification>();
	final Label topLabel;
	final Label bottomLabel;
	final Link messageLink;
	final Link dismissLink;
	final ToolBar toolBar;
	final ToolItem closeItem;

	public NotificationBar (final Composite parent, final int style) {
		super (parent, style);
		// Three columns: the message and dismiss links share the first two, and the close toolbar
		// takes the third across all three rows.
		super.setLayout (LayoutBuilder.fillDefaults().numColumns(3).margins(4, 0, 0, 0).spacing(8, 0).create());

		topLabel = new Label (this, SWT.NONE); 
		topLabel.setLayoutData (GridDataFactory2.fillDefaults().hint(0, 2).span(2, 1).create());
		
		toolBar = new ToolBar (this, SWT.FLAT);
		toolBar.setLayoutData (GridDataFactory2.fillDefaults().span(1,3).grab(false, false).align(SWT.END, SWT.TOP).create());
		
		closeItem = new ToolItem (toolBar, SWT.PUSH);
		closeItem.setImage(ResourceImages.getImage("/t3/utils/fi/16x16/cross-circle-frame.png"));
		closeItem.addSelectionListener(new DismissListener (this));

		messageLink = new Link (this, SWT.WRAP);
		messageLink.setLayoutData (GridDataFactory2.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).create());
		messageLink.addSelectionListener (new LinkListener (this));
		
		dismissLink = new Link (this, SWT.WRAP);
		dismissLink.setText("<a>(don't show again)</a>");
		dismissLink.setLayoutData (GridDataFactory2.fillDefaults().grab(false, true).create());
		dismissLink.addSelectionListener (new DismissForeverListener (this));

		bottomLabel = new Label (this, SWT.NONE); 
		bottomLabel.setLayoutData (GridDataFactory2.fillDefaults().hint(0, 2).span(2, 1).create());
		
		// Height hint 0 keeps the bar collapsed until render sets the hint to SWT.DEFAULT.
		setLayoutData(GridDataFactory2.fillDefaults().hint(0, 0).create());
	}
	
	@Override public void clear (NotificationKey key) {
		synchronized (pending) {
			// Removes every notice with this key, not only the top one; the matches are collected
			// into a list first so the stack is not changed while being streamed.
			pending.removeAll(pending.stream().filter(n->n.getKey()==key).collect(Collectors.toList()));
		}
		// As in show, the widgets are updated on the display thread.
		getDisplay().syncExec (this::refresh);
	}
	
	@Override public boolean hasMessage (NotificationKey key) {
		synchronized (pending) {
			return pending.stream().filter(n->n.getKey()==key).findAny().isPresent();
		}
	}
	

	/**
	 * once true just pops the visible notice; false also stores its key with its license version
	 * and saves the settings, so enqueue later drops dismissable notices of that key for a
	 * matching version.
	 */
	final void dismiss (final boolean once) {
		synchronized (pending) {
			if (!pending.isEmpty()) {
				final Notification previous = pending.pop();
				if (!once) 
				{
					AppSettings.getInstance().getDismissedNotifications().put(previous.getKey(), previous.getLicense());
					AppSettings.getInstance().save();
				}
			}
		}
		refresh();
	}
	
	/**
	 * Displays the topmost message in the stack.
	 */
	private void refresh() {
		Notification current = null;
		synchronized (pending) {
			if (!pending.isEmpty()) {
				current = pending.peek();
			}
		}
		if (current != null) {
			render(current);
		}
		else{
			hide();
		}
	}

	/**
	 * Posts the warning message if appropriate.
	 */
	private void enqueue (Notification notification)
	{
		// Dismissed until version.
		if (notification.isDismissable()  && !notification.isSuppressionDisabled()) {
			Version ignoreLic = AppSettings.getInstance().getDismissedNotifications().get(notification.getKey());
			// Suppression holds only while the notice's license version matches the stored one;
			// once they no longer match, the notice shows again.
			boolean ignoring = ignoreLic != null && notification.getLicense().matches(ignoreLic);
			if (ignoring) { 
				return; 
			}
		}
			
		// Message already displayed
		synchronized (pending)
		{
			// Duplicates are found by equal text anywhere in the stack, not by key, so two
			// different messages under one key both queue.
			boolean alreadyDisplayed = pending.stream().anyMatch(e 
					-> e.getMessage().equals(notification.getMessage()));
			
			if (alreadyDisplayed) { 
				return; 
			}
			
			pending.push(notification);
		}
		refresh();
	}
	
	private void render (final Notification notification) {
		switch (notification.getLevel()) {
		case HINT:
			this.setBackground (ColorFactory.getColor(new RGB (240, 220, 180)));
			break;
		case WARNING:
			this.setBackground (ColorFactory.getColor(new RGB (193, 228, 255)));
			break;
		case ERROR:
			this.setBackground (ColorFactory.getColor(new RGB (255, 191, 191)));
			break;
		case INFO:
		default:
			this.setBackground (ColorFactory.getColor(new RGB (190, 240, 190)));
			break;
		}
		
		messageLink.setText (notification.getMessage());
		bottomLabel.setBackground (getBackground());
		messageLink.setBackground (getBackground());
		dismissLink.setBackground (getBackground());
		topLabel.setBackground (getBackground());
		toolBar.setBackground(getBackground());

		if (notification.isDismissable()) {
			dismissLink.setVisible (true);
		}
		else {
			dismissLink.setVisible (false);
		}
		// SWT.DEFAULT lets the bar take its natural height, undoing the zero hint set by hide or
		// the constructor.
		setLayoutData(GridDataFactory2.fillDefaults().hint(0, SWT.DEFAULT).create());
		layout();
		getParent().layout(); // Because our height is changing.
	}
	
	private void hide() {
		messageLink.setText("");
		setLayoutData(GridDataFactory2.fillDefaults().hint(0, 0).create());
		getParent().layout();
	}
	
	/**
	 * @see Notifier#info(NotificationKey, String)
	 */
	@Override public void show (NotificationBuilder builder) {
		Notification notification = builder.takeNotification();
		// Null or empty text and a disposed bar are ignored before the display is touched.
		if (Strings.isNullOrEmpty(notification.getMessage()) || isDisposed()) {
			return;
		}
		
		// syncExec blocks the caller until enqueue has run on the display thread, so widget calls
		// happen only there.
		getDisplay().syncExec (() -> enqueue(notification));
	}
	
	
}
