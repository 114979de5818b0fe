package t3.utils.connman;

/**
 * Told when the user cancels a task that a progress dialog watches.
 */
@FunctionalInterface
public interface CancelHandler {

	void cancel();
}
