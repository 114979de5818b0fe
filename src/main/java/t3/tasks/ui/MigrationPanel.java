package t3.tasks.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.MigrationModel;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Saves and runs a migration. Saving asks for a name the first time, then makes the model under
 * that name and hands it to onSaved; running shows the warnings, if any, and asks whether to go
 * on before it calls runAll.
 */
public class MigrationPanel {

	private String name;
	private final Supplier<List<String>> warnings;
	private final Shell shell;
	private final Function<String, MigrationModel> modelFactory;
	private final Consumer<MigrationModel> onSaved;
	private final Runnable runAll;

	public MigrationPanel(String name, Supplier<List<String>> warnings, Shell shell,
			Function<String, MigrationModel> modelFactory, Consumer<MigrationModel> onSaved, Runnable runAll) {
		this.name = name;
		this.warnings = warnings;
		this.shell = shell;
		this.modelFactory = modelFactory;
		this.onSaved = onSaved;
		this.runAll = runAll;
	}

	/**
	 * False when the user cancelled the name dialog, and nothing was saved.
	 */
	public boolean save() {
		if (name == null) {
			InputDialog dialog = new InputDialog(shell, "Save migration", "Name of the migration:", "",
					text -> text.isBlank() ? "Please enter a name" : null);
			if (dialog.open() != Window.OK) {
				return false;
			}
			name = dialog.getValue().trim();
		}
		onSaved.accept(modelFactory.apply(name));
		return true;
	}

	public void run() {
		List<String> found = warnings.get();
		if (!found.isEmpty() && !Dialogs.openConfirm(shell, "Run migration",
				"The migration has warnings:\n\n" + String.join("\n", found) + "\n\nRun it anyway?")) {
			return;
		}
		runAll.run();
	}
}
