/*
 * Shows three optional inputs and, on OK, turns them into values that are null where nothing is to
 * change. Only a database name that MongoNames rejects keeps the dialog open. The getters give the
 * last values that OK read and give null before the first OK.
 */
package t3.dataman.importing;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.MongoNames;
import t3.utils.export.KeyPolicy;
import t3.utils.gui.OptionCombo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;
import t3.utils.text.DigitsVerifyListener;

/**
 * Asks for the target database, key policy and array limit to give every selected unit. A blank
 * field, or the "unchanged" key policy, gives null: that setting stays as each unit has it.
 */
class BulkEditDialog extends BaseDialog {

	private Text databaseText;
	private OptionCombo<KeyPolicy> keyPolicyCombo;
	private Text arrayLimitText;
	private String targetDatabase;
	private KeyPolicy keyPolicy;
	private Integer arrayLimit;

	BulkEditDialog(Shell parentShell) {
		super(parentShell);
		setShellTitle("Bulk edit");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite fields = new Composite(area, SWT.NONE);
		fields.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		fields.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		new Label(fields, SWT.NONE).setText("Target database:");
		databaseText = new Text(fields, SWT.BORDER);
		databaseText.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).create());

		new Label(fields, SWT.NONE).setText("Key policy:");
		// The null option stands for "(unchanged)" and is labelled that way; the other options
		// show their long descriptions.
		keyPolicyCombo = new OptionCombo<>(fields, Arrays.asList(null, KeyPolicy.GENERATED, KeyPolicy.KEY_FIELDS), null,
				k -> k == null ? "(unchanged)" : k.toLongDescription());
		// The dialog opens with nothing to change for the key policy.
		keyPolicyCombo.select(null);

		new Label(fields, SWT.NONE).setText("Array limit:");
		arrayLimitText = new Text(fields, SWT.BORDER);
		arrayLimitText.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());
		arrayLimitText.addVerifyListener(new DigitsVerifyListener());
		return area;
	}

	/**
	 * A target database breaking MongoDB's naming rules is refused with its errors.
	 */
	@Override
	protected void okPressed() {
		// A name that is blank or only whitespace becomes null, meaning "keep each unit's
		// database".
		targetDatabase = StringUtils.trimToNull(databaseText.getText());
		if (targetDatabase != null) {
			List<String> errors = MongoNames.validateDatabaseName(targetDatabase);
			if (!errors.isEmpty()) {
				Dialogs.showError(getShell(), "Invalid Database Name", String.join("\n", errors));
				// Returning without super.okPressed keeps the dialog open so the name can be
				// corrected.
				return;
			}
		}
		keyPolicy = keyPolicyCombo.getSelected();
		// An empty field gives null, which leaves the limit unchanged; "25" gives 25.
		arrayLimit = arrayLimitText.getText().isEmpty() ? null : Integer.valueOf(arrayLimitText.getText());
		super.okPressed();
	}

	/**
	 * Read after OK; before any OK it is null.
	 */
	String getTargetDatabase() {
		return targetDatabase;
	}

	KeyPolicy getKeyPolicy() {
		return keyPolicy;
	}

	Integer getArrayLimit() {
		return arrayLimit;
	}
}
