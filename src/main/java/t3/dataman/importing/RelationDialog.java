/*
 * Shows only a relation editor and keeps its latest state, so callers can read the parent dataset,
 * child table and conditions after the dialog closes.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.TableIdentifier;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.layout.GridDataFactory2;
import t3.utils.querytree.TableRef;

class RelationDialog extends BaseDialog {

	private final RelationContext context;

	private RelationState state;

	public RelationDialog(Shell parentShell, RelationContext context) {
		super(parentShell);
		this.context = context;
	}

	@Override
	public Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);

		RelationEditor editor = new RelationEditor(composite, SWT.NONE, context);
		editor.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		editor.setChangeListener(s -> state = s);
		// Reads the editor's starting state so the getters have a value even if no change is ever
		// reported.
		state = editor.getState();
		return composite;
	}

	/**
	 * state is null until createDialogArea runs, so these getters fail if called earlier.
	 */
	public TableRef getParentDataset() {
		return state.getParentDataset();
	}

	public TableIdentifier getChildTable() {
		return state.getChildTable();
	}

	public List getConditions() {
		return state.getConditions();
	}
}
