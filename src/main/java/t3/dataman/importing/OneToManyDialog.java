/*
 * Builds a RelationEditor, an array-content combo and, only when name options are given, a field
 * name editor. Every relation change goes through setState, which keeps the latest state for the
 * getters and proposes a field name. OK is refused only when there is a name editor and the name
 * is duplicate or not a valid key.
 */
package t3.dataman.importing;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.TableIdentifier;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.layout.GridDataFactory2;
import t3.utils.querytree.TableRef;

/**
 * A relation editor for the one-to-many relation an array is made from, the choice of what the
 * array holds and, where field name options are given, the array field's name. Every relation
 * change names the field after the child table, unique among the existing names.
 */
class OneToManyDialog extends BaseDialog {

	private final RelationContext context;
	private final FieldNameOptions nameOptions;
	private RelationState state;
	/**
	 * The combo starts on this value, and it stays the result if the user never changes the combo.
	 */
	private ArrayContentOption contentOption = ArrayContentOption.OBJECT_WITH_AUTO_FIELDS;
	private FieldNameEditor nameEditor;
	private String fieldName;

	/**
	 * Without name options there is no name editor, and getFieldName stays null.
	 */
	OneToManyDialog(Shell parentShell, RelationContext context) {
		this(parentShell, context, null);
	}

	OneToManyDialog(Shell parentShell, RelationContext context, FieldNameOptions nameOptions) {
		super(parentShell);
		this.context = context;
		this.nameOptions = nameOptions;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		RelationEditor editor = new RelationEditor(area, SWT.NONE, context);
		editor.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		editor.setChangeListener(this::setState);

		new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		new Label(area, SWT.NONE).setText("Content of the array:");
		OptionCombo<ArrayContentOption> contentBox = OptionCombo.forEnum(area, ArrayContentOption.class, contentOption,
				ArrayContentOption::getDescription);
		contentBox.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		contentBox.setSelectionListener(option -> contentOption = option);

		// The editor's listener stores each name it reports, so getFieldName gives the last name
		// it reported.
		if (nameOptions != null) {
			new Label(area, SWT.NONE).setText("Name of the array field:");
			nameEditor = FieldNameEditor.create(area, nameOptions);
			nameEditor.setChangeListener(name -> fieldName = name);
		}
		// Called last so that the name editor already exists when the editor's first state is
		// applied.
		setState(editor.getState());
		return area;
	}

	private void setState(RelationState state) {
		this.state = state;
		// With no child table chosen yet, the name is left as it is.
		if (nameEditor != null && state.getChildTable() != null) {
			// For child table "order.items", toFieldName gives "order_items"; if that is in
			// existingNames, uniqueName gives "order_items_2", then "order_items_3" and so on.
			nameEditor.setFieldName(NamingUtils.uniqueName(NamingUtils.toFieldName(state.getChildTable().getTable()), nameOptions.existingNames));
		}
	}

	@Override
	protected void okPressed() {
		// Without a name editor there is no name to check.
		if (nameEditor != null && !FieldNameDialog.isAcceptable(getShell(), nameEditor, fieldName)) {
			return;
		}
		super.okPressed();
	}

	TableRef getParentDataset() {
		return state.getParentDataset();
	}

	TableIdentifier getJoinedTable() {
		return state.getChildTable();
	}

	/**
	 * Returns the relation state's join conditions.
	 */
	List getJoinColumns() {
		return state.getConditions();
	}

	ArrayContentOption getContentOption() {
		return contentOption;
	}

	String getFieldName() {
		return fieldName;
	}
}
