/*
 * Decides which editor activation events open a cell editor in a JFace column viewer. The decision
 * uses three flags and a set of key codes, all fixed by the constructors. The shorter constructors
 * chain to the last one: all flags default to true, and F2 and Enter are the default keys. The
 * viewer calls isEditorActivationEvent for each candidate event.
 */
package t3.utils.gui;

import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

public class EditActivationStrategy extends ColumnViewerEditorActivationStrategy
{
	/**
	 * Activate editor on mouse up (except right-click (sourceEvent.button==3).
	 */
	protected boolean activateOnMouseExceptRight=true;
	
	/**
	 * Activate editor on click.
	 */
	protected boolean activateOnClick=true;
	
	/**
	 * Activate editor on double click.
	 */
	protected boolean activateOnDoubleClick=true;
	
	/**
	 * Activate editor on these keyboard key codes - by default F2 and enter.
	 */
	protected Set activationKeyCodes=new HashSet();
	
	// - constructors -
	
	public EditActivationStrategy(ColumnViewer viewer)
	{
		// F2 and enter
		this(viewer, SWT.F2, SWT.CR);
	}
	
	/**
	 * Sets both the mouse flag and the double-click flag to true. If no key codes are passed, no
	 * key press can activate the editor.
	 */
	public EditActivationStrategy(ColumnViewer viewer, int... activationKeycodes)
	{
		this(viewer, true, true, activationKeycodes);
	}
	
	public EditActivationStrategy(ColumnViewer viewer,
		boolean activateOnMouseExceptRight,
		boolean activateOnDoubleClick, int... activationKeyCodes)
	{
		this(viewer, activateOnMouseExceptRight, activateOnDoubleClick, true, activationKeyCodes);
	}
	
	public EditActivationStrategy(ColumnViewer viewer,
		boolean activateOnMouseExceptRight,
		boolean activateOnDoubleClick, boolean activateOnClick, int... activationKeyCodes)
	{
		super(viewer);
		
		this.activateOnMouseExceptRight=activateOnMouseExceptRight;
		this.activateOnDoubleClick=activateOnDoubleClick;
		this.activateOnClick=activateOnClick;
		
		// Key codes are boxed into the set, so duplicates collapse. The boxed int keyCode is later
		// matched against them with contains.
		Ints.asList(activationKeyCodes).forEach(keycode -> this.activationKeyCodes.add(keycode));
	}
	
	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
	{
		// MOUSE_DOUBLE_CLICK_SELECTION events are handled here, before the selection check, so
		// they activate even when several rows are selected. If the mouse flag is false, they fall
		// through and match no case below.
		if(activateOnMouseExceptRight && event.eventType==ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
			// Only button 3 is refused. A source event that is not a MouseEvent is always
			// accepted.
			return (event.sourceEvent instanceof MouseEvent)
				?((MouseEvent)event.sourceEvent).button!=3
				:true;
		}
		
		// only activate if exactly one element is selected
		return ((IStructuredSelection)getViewer().getSelection()).size()==1 && (
			// click
			(activateOnClick && event.eventType==ColumnViewerEditorActivationEvent.PROGRAMMATIC)||
			// key code
			(event.eventType==ColumnViewerEditorActivationEvent.KEY_PRESSED && activationKeyCodes.contains(event.keyCode))||
			// double click
			(activateOnDoubleClick && event.eventType==ColumnViewerEditorActivationEvent.TRAVERSAL));
	}
	
}
