package t3.utils.gui;

import java.util.Deque;
import java.util.LinkedList;

import org.eclipse.swt.widgets.Text;

/**
 * Provides support for undo actions in an SWT {@link Text} widget.
 */
public class TextUndoManager
{
	/**
	 * Install a TextUndoManager to the Text widget and handle
	 * all necessary events for undo support.
	 */
	public static void install(Text text)
	{
		// The instance lives on only through the listeners it registers. With no reference
		// returned, resetText is unreachable for installed managers.
		new TextUndoManager(text);
	}
	
	// - fields -
	
	private final int historyLimit=1000;
	
	/**
	 * Number of max undo elements. If more are added, the
	 * oldest will be removed.
	 */
	private final int undoStackLimit=100;
	
	private Text text;
	private Deque undoStack;
	private Deque redoStack;
	
	/**
	 * If this is true, the next modification of the text is not
	 * recorded e.g. for undo.
	 */
	private boolean suppressRecording=false;
	
	// - logic -
	
	private TextUndoManager(Text text)
	{
		undoStack=new LinkedList();
		redoStack=new LinkedList();
		
		this.text=text;
		
		registerListeners();
	}
	
	private void registerListeners()
	{
		hookVerifyListener();
		hookKeyListener();
	}
	
	/**
	 * Verify fires before the edit is applied, so each snapshot holds the text as it was before
	 * the change.
	 */
	private void hookVerifyListener()
	{
		// Add VerifyListener for tracking text changes
		text.addVerifyListener(vevent -> {
			// Undo and redo actions are ignored.
			if(!suppressRecording) recordSnapshot();
		});
	}
	
	private void recordSnapshot()
	{
		// Recorded as mergeable, so rapid typing can be undone as one group.
		undoStack.addLast(takeSnapshot(true));
		trimUndoStack();
		// A new edit invalidates redo history, which no longer follows from the current text.
		redoStack.clear();
	}
	
	private void trimUndoStack()
	{
		while(undoStack.size()>undoStackLimit) undoStack.removeFirst();
	}
	
	private void hookKeyListener()
	{
		text.addKeyListener(new UndoKeyAdapter(this));
	}
	
	/**
	 * The current state is saved as non-mergeable, so after a redo it is undone as a single step.
	 */
	final void performUndo()
	{
		// check if undo is possible
		if(undoStack.isEmpty()) return;
		
		// store current state for redo
		redoStack.addLast(takeSnapshot(false));
		
		// restore last state
		restoreSnapshot(popUndoGroup());
	}
	
	/**
	 * Redo pops one snapshot at a time; redo entries are never grouped.
	 */
	final void performRedo()
	{
		// check if redo is possible
		if(redoStack.isEmpty()) return;
		
		// store current state for undo
		undoStack.addLast(takeSnapshot(false));
		
		// restore last state
		restoreSnapshot((UndoSnapshot)redoStack.removeLast());
	}
	
	/**
	 * In SWT the function {@link Text#setText(String)} will generate a Verify-Event.
	 * This method encapsulates the call and uses a flag to disable the consequent
	 * recording of the event.
	 */
	private void setTextSilently(String newText)
	{
		// Reset in finally so a failing setText cannot leave recording off for good.
		suppressRecording=true;
		try {
			text.setText(newText);
		} finally {
			suppressRecording=false;
		}
	}
	
	/**
	 * Reset text and undo/redo stack.
	 */
	public void resetText(String newText)
	{
		undoStack.clear();
		redoStack.clear();
		setTextSilently(newText);
	}
	
	// - group management -
	
	UndoSnapshot popUndoGroup()
	{
		// Precondition: undoStack is not empty. Pops the newest snapshot, then older ones while
		// each lies within 1000 ms of the newest, and returns the oldest popped. Example: newest
		// at 1200 ms, older at 400 and 0: 400 merges (800 ms apart), 0 stops (1200 ms).
		UndoSnapshot current, last;
		
		current=(UndoSnapshot)undoStack.removeLast();
		last=current;
		
		while(!undoStack.isEmpty()
			&&current.canMergeWith((UndoSnapshot)undoStack.getLast())) {
			
			last=(UndoSnapshot)undoStack.removeLast();
		}
		
		return last;
	}
	
	private UndoSnapshot takeSnapshot(boolean isEditAction)
	{
		return new UndoSnapshot(this, text.getText(),
			text.getCaretPosition(), isEditAction);
	}
	
	private void restoreSnapshot(UndoSnapshot lastState)
	{
		setTextSilently(lastState.text);
		// Puts the caret at the saved position with nothing selected.
		text.setSelection(lastState.caretPosition);
	}
}
