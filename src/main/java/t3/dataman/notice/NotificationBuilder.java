package t3.dataman.notice;

import com.google.common.base.Preconditions;

import t3.common.lic.Version;

public class NotificationBuilder
{
	private Notification notification;
	
	public NotificationBuilder (NotificationKey key, String message) {
		notification = new Notification (key, message);
	}
	
	
	/**
	 * Taking back the object that the builder is a wrapper over.
	 * This method can only be called once. It is called by either {@link NotificationBar#show(NotificationBuilder)} or a decorator.
	 *
	 * @return the newly created {@link Notification} object.
	 */
	public Notification takeNotification() {
		// Clearing the field means later setters throw NullPointerException and a second take
		// returns null, so one builder yields exactly one notification.
		Notification result = notification;
		notification = null;
		return result;
	}
	
	/**
	 * Default: not dismissable
	 */
	public NotificationBuilder dismissable() {
		notification.dismissable = true;
		return this;
	}
	
	/**
	 * Default: this user license
	 */
	public NotificationBuilder license (Version version) {
		Preconditions.checkNotNull(version);
		notification.license = version;
		return this;
	}
	
	/**
	 * Default: info level.
	 */
	public NotificationBuilder level (NotificationLevel level) {
		Preconditions.checkNotNull(level);
		notification.level = level;
		return this;
	}

	/**
	 * Used by {@link NotifierWrapper}.
	 * Default: suppression is enabled.
	 */
	public NotificationBuilder preventSuppression () {
		// Makes NotificationBar skip the saved "don't show again" check, even for dismissable
		// notifications.
		notification.suppressionDisabled = true;
		return this;
	}
}
