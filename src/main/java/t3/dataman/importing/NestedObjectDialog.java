/*
 * Shows a relation editor whose state supplies a parent dataset, child table and conditions, then
 * asks how fields for the child table's columns should be added. The name box is visible only in
 * NESTED_OBJECT mode, and its name is reset from the child table's name each time the editor
 * reports a new state. Results are read through the getters, which read the latest state, after
 * the dialog closes.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.sqlnosql.TableIdentifier;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.querytree.TableRef;

class NestedObjectDialog extends BaseDialog {

	private final RelationContext context;

	private RelationState state;

	private AddMode mode;

	private String objectName;

	private Composite nameGroup;

	private Text nameText;

	public NestedObjectDialog(Shell parentShell, RelationContext context) {
		super(parentShell);
		this.context = context;
		// NESTED_OBJECT is the starting mode and the one shown first in the combo.
		this.mode = AddMode.NESTED_OBJECT;
	}

	@Override
	public Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);

		RelationEditor editor = new RelationEditor(composite, SWT.NONE, context);
		editor.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		editor.setChangeListener(this::setState);

		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		label.setText("Do you want to add fields for all the columns in the child table?");

		OptionCombo<AddMode> modeBox = OptionCombo.forEnum(composite, AddMode.class, mode, m -> m.getDescription());
		modeBox.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		modeBox.setSelectionListener(this::setMode);

		nameGroup = new Composite(composite, SWT.NONE);
		nameGroup.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		nameGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		Label nameLabel = new Label(nameGroup, SWT.NONE);
		nameLabel.setLayoutData(GridDataFactory2.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		nameLabel.setText("Name for the nested object:");

		nameText = new Text(nameGroup, SWT.BORDER);
		nameText.setLayoutData(GridDataFactory2.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		nameText.setText("");
		// Keeps objectName in step with typing; setText in setState also passes through here.
		nameText.addModifyListener(e -> objectName = nameText.getText());

		// Must run after nameText exists, because setState writes into it; it fills the name from
		// the starting child table.
		setState(editor.getState());
		// Applies the starting mode so the name group's visibility matches the combo.
		setMode(mode);
		return composite;
	}

	private void setMode(AddMode mode) {
		this.mode = mode;
		// Hiding the group keeps objectName as it was, so getObjectName still returns it in other
		// modes.
		nameGroup.setVisible(mode == AddMode.NESTED_OBJECT);
	}

	private void setState(RelationState state) {
		this.state = state;

		// Any name the user typed is replaced when the relation changes.
		this.objectName = NamingUtils.toFieldName(this.state.getChildTable().getTable());
		nameText.setText(objectName);
	}

	public TableRef getParentDataset() {
		return state.getParentDataset();
	}

	public TableIdentifier getChildTable() {
		return state.getChildTable();
	}

	/**
	 * Returns a raw List, as given by the state.
	 */
	public List getConditions() {
		return state.getConditions();
	}

	public AddMode getMode() {
		return mode;
	}

	public String getObjectName() {
		return objectName;
	}
}
