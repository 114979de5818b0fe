package t3.dataman.notice;

/**
 * Wraps a {@link Notifier} and disables suppression of the notifications it shows.
 */
final class NotifierWrapper implements Notifier
{
	final Notifier delegate;

	
	NotifierWrapper (Notifier delegate) {
		this.delegate = delegate;
	}
	
	
	@Override public void show (NotificationBuilder builder) {
		// Marks every notification so the bar ignores saved suppressions. clear and hasMessage
		// pass through unchanged.
		delegate.show (builder.preventSuppression());
	}

	@Override public void clear (NotificationKey id) {
		delegate.clear (id);
	}

	@Override public boolean hasMessage (NotificationKey id) {
		return delegate.hasMessage (id);
	}
	
}
