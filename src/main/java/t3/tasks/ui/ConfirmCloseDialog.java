package t3.tasks.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a migration's unsaved changes on closing. Discard answers OK; Save saves
 * through the panel and Cancel does nothing, and both answer CANCEL, so the caller looks at what
 * is still unsaved.
 */
public class ConfirmCloseDialog extends MessageDialog {

	private static final int SAVE = 0, DISCARD = 1;

	private final MigrationPanel panel;

	public ConfirmCloseDialog(Shell shell, MigrationPanel panel) {
		super(shell, "Unsaved changes", null, "The migration has unsaved changes. Save them before closing?",
				QUESTION, SAVE, "Save", "Discard", IDialogConstants.CANCEL_LABEL);
		this.panel = panel;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == SAVE) {
			panel.save();
		}
		setReturnCode(buttonId == DISCARD ? OK : CANCEL);
		close();
	}
}
