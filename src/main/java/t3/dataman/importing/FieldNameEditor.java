/*
 * Provides a text field for a field name with a red message that is visible whenever the text
 * exactly equals one of the taken names. Each edit refreshes that message and passes the new text
 * to a change listener, which does nothing until one is set. The message can sit in the same
 * container as the text or in a separate one.
 */
package t3.dataman.importing;

import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.Utils;
import t3.utils.layout.GridDataFactory2;
import t3.utils.layout.LayoutBuilder;

class FieldNameEditor {

	private final FieldNameOptions options;

	private final Text nameText;

	private final Label conflictLabel;

	private Consumer<String> changeListener;

	/**
	 * Builds one container that holds both the text and the message.
	 */
	public static FieldNameEditor create(Composite parent, FieldNameOptions options) {
		Composite fieldNameContainer = new Composite(parent, SWT.NONE);
		fieldNameContainer.setLayoutData(GridDataFactory2.fillDefaults().create());
		fieldNameContainer.setLayout(LayoutBuilder.fillDefaults().create());
		return new FieldNameEditor(fieldNameContainer, fieldNameContainer, options);
	}

	public static FieldNameEditor create(Composite nameParent, Composite labelParent, FieldNameOptions options) {
		return new FieldNameEditor(nameParent, labelParent, options);
	}

	private FieldNameEditor(Composite nameParent, Composite labelParent, FieldNameOptions options) {
		// Set before the text is filled, because setText fires the modify listener, which calls
		// changeListener.
		this.changeListener = Utils.emptyConsumer();
		this.options = options;

		nameText = new Text(nameParent, SWT.BORDER);
		nameText.setLayoutData(GridDataFactory2.fillDefaults().grab(true, false).create());

		conflictLabel = new Label(labelParent, SWT.NONE);
		conflictLabel.setForeground(labelParent.getDisplay().getSystemColor(SWT.COLOR_RED));
		conflictLabel.setText("A field with this name already exists");
		conflictLabel.setVisible(false);

		nameText.addModifyListener(e -> {
			conflictLabel.setVisible(isDuplicate());
			changeListener.accept(nameText.getText());
		});
		// Fires the modify listener once, so a starting name that is taken shows the message at
		// once; the change listener is still the empty one here.
		nameText.setText(options.getCurrentName());
	}

	public void setFieldName(String fieldName) {
		nameText.setText(fieldName);
	}

	public void setChangeListener(Consumer<String> changeListener) {
		// A null listener becomes the empty consumer, so the modify listener never calls null.
		this.changeListener = ObjectUtils.defaultIfNull(changeListener, Utils.emptyConsumer());
	}

	/**
	 * Exact match against the taken names, read from the live text.
	 */
	public boolean isDuplicate() {
		String newValue = nameText.getText();
		return options.existingNames.contains(newValue);
	}
}
