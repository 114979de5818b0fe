package t3.dataman.selection;

import java.util.HashMap;
import java.util.Map;

import t3.tasks.MigrationModel;
import t3.tasks.ui.MigrationListener;
import t3.utils.querytree.ImportConfig;
import t3.utils.settings.AppSettings;

/**
 * The saved migrations by name, each with the listener that saved it. Their configs are kept in
 * the settings, where the next start finds them.
 */
public class ModelRegistry {

	private static final ModelRegistry INSTANCE = new ModelRegistry();

	private record Entry(MigrationListener listener, MigrationModel model) {
	}

	private final Map<String, Entry> models = new HashMap<>();

	public static ModelRegistry instance() {
		return INSTANCE;
	}

	/**
	 * Keeps the model under its name, and its config in the settings. When another listener saved
	 * the name before, that listener is reset, since its migration has been replaced.
	 */
	public void register(MigrationListener listener, MigrationModel model) {
		Entry previous;
		synchronized (models) {
			previous = models.put(model.getName(), new Entry(listener, model));
		}
		AppSettings settings = AppSettings.getInstance();
		settings.getMigrations().put(model.getName(), model.getConfig());
		settings.save();
		if (previous != null && previous.listener() != listener) {
			previous.listener().onReset();
		}
	}

	/**
	 * The config saved under the name, this run or before; null when none is.
	 */
	public ImportConfig getConfig(String name) {
		return AppSettings.getInstance().getMigrations().get(name);
	}
}
