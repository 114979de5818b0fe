package t3.tasks;

import t3.utils.querytree.ImportConfig;

/**
 * A saved migration: the name it was saved under and its config.
 */
public class MigrationModel {

	private final String name;
	private final ImportConfig config;

	public MigrationModel(String name, ImportConfig config) {
		this.name = name;
		this.config = config;
	}

	public String getName() {
		return name;
	}

	public ImportConfig getConfig() {
		return config;
	}
}
