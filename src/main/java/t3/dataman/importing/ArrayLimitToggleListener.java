/*
 * Enables the array-length field only while the limit checkbox is checked, then refreshes the
 * editor so the preview is rebuilt with or without the cap.
 */
package t3.dataman.importing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayLimitToggleListener extends SelectionAdapter {
	final DatasetSchemaEditor editor;

	ArrayLimitToggleListener(DatasetSchemaEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.arrayLengthText.setEnabled(editor.limitArrayCheckbox.getSelection());
		editor.refreshAll();
	}
}
