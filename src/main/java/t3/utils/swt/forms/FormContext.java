package t3.utils.swt.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The place a form shows in: the header that holds the Text with the form's name.
 */
public class FormContext {

	private final Text nameText;

	/**
	 * Adds the read-only name Text to the header.
	 */
	public FormContext(Composite header) {
		nameText = new Text(header, SWT.READ_ONLY);
	}

	public Text getNameText() {
		return nameText;
	}
}
