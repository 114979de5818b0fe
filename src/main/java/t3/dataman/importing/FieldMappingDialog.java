/*
 * Shows a dialog for picking a source column, a target field type and, optionally, a field name,
 * starting from a FieldMappingContext. Choosing a column resets the type from that column's schema
 * and, when the name row is shown, replaces the name with one derived from the column and the
 * taken names. The choices live in the dialog's own fields, not in the context, and are read
 * through the getters after the dialog closes. OK is refused while no column is chosen or while
 * the name matches a taken one.
 */
package t3.dataman.importing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.SchemaQualifier;
import t3.utils.document.FieldType;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.ui.UiUtils;
import t3.utils.querytree.ColumnRef;

class FieldMappingDialog extends BaseDialog {

	private final FieldMappingContext context;
	/**
	 * Working copies of the context's selections; the listeners below update these and leave the
	 * context unchanged.
	 */
	private ColumnRef sourceColumn;
	private FieldType targetType;
	private String fieldName;
	/**
	 * Stays null when the context hides the field name, so every use is guarded by showFieldName.
	 */
	private FieldNameEditor fieldNameEditor;

	public FieldMappingDialog(Shell parentShell, FieldMappingContext context) {
		super(parentShell);
		this.context = context;
		sourceColumn = context.selectedColumn;
		targetType = context.selectedType;
		fieldName = context.fieldName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(GridDataFactory2.fillDefaults().create());
		composite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		addLabel(composite, "Source Column");
		// Columns are labelled as dataset name, a dot, then column name.
		OptionCombo<ColumnRef> fromBox = new OptionCombo<>(composite, context.columns, c -> c.getDatasetName() + "." + c.getColumn());
		fromBox.setLayoutData(GridDataFactory2.fillDefaults().create());

		addLabel(composite, "Target MongoDB type");
		// The UNDEFINED type is offered as Autodetect.
		OptionCombo<FieldType> toBox = new OptionCombo<>(composite, SchemaQualifier.TYPE_MAP, t -> {
			if(t == FieldType.UNDEFINED) {
				return "Autodetect";
			}
			else {
				return t.toString();
			}
		});
		toBox.setLayoutData(GridDataFactory2.fillDefaults().create());

		if(context.showFieldName) {
			addLabel(composite, "Target field name");

			// The name row spans two grid rows: this container holds the text beside its label,
			// and fieldNameParent below holds the conflict message.
			Composite fieldNameContainer = new Composite(composite, SWT.NONE);
			fieldNameContainer.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
			fieldNameContainer.setLayout(LayoutBuilder.fillDefaults().create());

			// empty first cell so the conflict message lines up under the text field
			UiUtils.addFiller(composite);

			Composite fieldNameParent = new Composite(composite, SWT.NONE);
			fieldNameParent.setLayoutData(GridDataFactory2.fillDefaults().create());
			fieldNameParent.setLayout(LayoutBuilder.fillDefaults().create());

			// The editor puts its text field in the first container and its conflict message in
			// the second.
			fieldNameEditor = FieldNameEditor.create(fieldNameContainer, fieldNameParent, new FieldNameOptions(context.existingNames, fieldName));
			// Every edit, including text set when a column changes, is copied into fieldName.
			fieldNameEditor.setChangeListener(n -> fieldName = n);
		} else {
			fieldNameEditor = null;
		}

		fromBox.setSelectionListener(f -> {
			sourceColumn = f;
			// Picking a column overwrites any type the user chose before.
			targetType = SchemaQualifier.toFieldType(context.columnToSchema.apply(f), SchemaQualifier.TYPE_MAP);
			toBox.setSelection(targetType);
			if(context.showFieldName) {
				// A name the user typed by hand is replaced whenever the column changes.
				fieldName = NamingUtils.uniqueName(sourceColumn.getColumn(), context.existingNames);
				fieldNameEditor.setFieldName(fieldName);
			}
		});
		toBox.setSelectionListener(t -> this.targetType = t);
		// The initial column is only shown, not handed to its handler, so the context's type and
		// name are kept.
		if(fromBox.getOptions().contains(sourceColumn)) {
			fromBox.select(sourceColumn);
		}
		toBox.setSelection(targetType);
		return dialogArea;
	}

	private void addLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());
	}

	@Override
	protected void okPressed() {
		// No column chosen keeps the dialog open with a message.
		if(sourceColumn == null) {
			Dialogs.openInformation(getShell(), "No column selected", "Please select a source column");
			return;
		}
		// No message is needed here, since the editor's red label already shows the clash.
		if(context.showFieldName && fieldNameEditor.isDuplicate()) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Values chosen in the dialog; read them after it closes with OK.
	 */
	public ColumnRef getSourceColumn() {
		return sourceColumn;
	}

	public FieldType getTargetType() {
		return targetType;
	}

	public String getFieldName() {
		return fieldName;
	}
}
