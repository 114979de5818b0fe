package t3.dataman.selection;

import java.util.HashMap;
import java.util.Map;

import t3.tasks.MigrationModel;
import t3.tasks.ui.MigrationListener;

/**
 * The saved migrations by name, each with the listener that saved it.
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
	 * Keeps the model under its name. When another listener saved the name before, that listener
	 * is reset, since its migration has been replaced.
	 */
	public void register(MigrationListener listener, MigrationModel model) {
		Entry previous;
		synchronized (models) {
			previous = models.put(model.getName(), new Entry(listener, model));
		}
		if (previous != null && previous.listener() != listener) {
			previous.listener().onReset();
		}
	}
}
