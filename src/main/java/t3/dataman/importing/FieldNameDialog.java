package t3.dataman.importing;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Asks for a field's name. OK is refused while the name is taken (the editor shows it) or not a
 * valid MongoDB key.
 */
class FieldNameDialog extends BaseDialog {

	private final FieldNameOptions options;
	private FieldNameEditor editor;
	private String fieldName;

	FieldNameDialog(Shell parentShell, FieldNameOptions options) {
		super(parentShell);
		this.options = options;
		this.fieldName = options.getCurrentName();
		setShellTitle("Field name");
		setMessage("Name of the field:");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		editor = FieldNameEditor.create(area, options);
		editor.setChangeListener(n -> fieldName = n);
		return area;
	}

	@Override
	protected void okPressed() {
		if (!isAcceptable(getShell(), editor, fieldName)) {
			return;
		}
		super.okPressed();
	}

	/**
	 * False, after telling why where the editor does not show it, when the name cannot be used.
	 */
	static boolean isAcceptable(Shell shell, FieldNameEditor editor, String name) {
		if (editor.isDuplicate()) {
			return false;
		}
		if (!NamingUtils.isValidKey(name)) {
			Dialogs.openError(shell, "Invalid field name", String.format("'%s' is not a valid key for MongoDB", name));
			return false;
		}
		return true;
	}

	String getFieldName() {
		return fieldName;
	}
}
