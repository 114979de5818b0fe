package t3.utils.swt.forms;

import org.eclipse.swt.widgets.Text;

/**
 * A form's hold on its context: the form writes its name into the context's name Text.
 */
public class FormModel {

	private final FormContext context;

	public FormModel(FormContext context) {
		this.context = context;
	}

	public Text getNameText() {
		return context.getNameText();
	}
}
