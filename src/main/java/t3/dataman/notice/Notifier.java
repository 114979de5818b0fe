package t3.dataman.notice;

/**
 * Posts notifications keyed by NotificationKey. The default methods differ only in level and
 * dismissability, and all of them go through show.
 */
public interface Notifier {

	/**
	 * Remove all outstanding notifications of that key.
	 * @see #info(NotificationKey, String)
	 */
	void clear (NotificationKey key);

	/**
	 * True when the provided key has been enqueued with
	 * {@link #info(NotificationKey, String)} or other convenience methods, but not dismissed or
	 * revoked.
	 */
	boolean hasMessage (NotificationKey key);

	default void info (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message));
	}

	default void infoDismissable (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message).dismissable());
	}

	default void hint (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message).level(NotificationLevel.HINT));
	}

	default void warning (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message).level(NotificationLevel.WARNING));
	}

	default void warningDismissable (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message).level(NotificationLevel.WARNING).dismissable());
	}

	default void error (NotificationKey key, String message) {
		show(new NotificationBuilder(key, message).level(NotificationLevel.ERROR));
	}


	/**
	 * Takes over the builder. Implementations call takeNotification, so each builder can be shown
	 * only once.
	 */
	void show (NotificationBuilder builder);
}
