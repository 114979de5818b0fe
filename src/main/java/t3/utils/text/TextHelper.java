package t3.utils.text;

import org.eclipse.swt.widgets.Text;

public class TextHelper {

	/**
	 * Moves the caret to the position, leaving no text selected.
	 */
	public static void setCaretPosition(Text text, int position) {
		text.setSelection(position);
	}
}
