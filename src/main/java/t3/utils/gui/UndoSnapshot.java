package t3.utils.gui;

import java.util.Date;

class UndoSnapshot
{
	private long timestamp;
	public String text;
	public int caretPosition;
	
	/**
	 * If this is false, the snapshot can never be merged with
	 * another one, so it is end of a group.
	 */
	private boolean mergeable;
	
	final TextUndoManager owner;
	
	public UndoSnapshot(TextUndoManager owner,
		String text, int caretPosition, boolean mergeable)
	{
		this.owner=owner;
		timestamp=new Date().getTime();
		this.text=text;
		this.caretPosition=caretPosition;
		this.mergeable=mergeable;
	}
	
	/**
	 * A snapshot can be merged with another one if it is mergeable
	 * and both were taken less than a second apart.
	 */
	public boolean canMergeWith(UndoSnapshot other)
	{
		if(!mergeable) {
			return false;
		}
		
		// Absolute difference, so the order of the two does not matter: 999 ms apart merges, 1000
		// ms does not.
		if(Math.abs(timestamp-other.timestamp)
			<1000L) {
			
			return true;
		}
		
		return false;
	}
}
