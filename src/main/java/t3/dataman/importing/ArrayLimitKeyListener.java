/*
 * Reacts to Enter or keypad Enter in the preview's array-length field by moving its caret to
 * position 0 and refreshing the editor, which rebuilds the preview.
 */
package t3.dataman.importing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.text.TextHelper;

class ArrayLimitKeyListener extends KeyAdapter {
	final DatasetSchemaEditor editor;

	ArrayLimitKeyListener(DatasetSchemaEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			TextHelper.setCaretPosition(editor.arrayLengthText, 0);
			editor.refreshAll();
		}
	}
}
