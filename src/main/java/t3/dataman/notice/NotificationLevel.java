package t3.dataman.notice;

/**
 * How urgent a notification is. The bar's colour follows it.
 */
public enum NotificationLevel {
	HINT,
	INFO,
	WARNING,
	ERROR
}
