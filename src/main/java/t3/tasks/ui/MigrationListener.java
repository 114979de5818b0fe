package t3.tasks.ui;

/**
 * Told when the migration it saved is no longer its own: another one was saved under its name.
 */
public interface MigrationListener {

	void onReset();
}
