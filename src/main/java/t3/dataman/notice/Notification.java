/*
 * Holds one notice's key and text, which the constructor requires to be non-null, plus level,
 * license version and dismissable flags that NotificationBuilder sets through package access
 * before NotificationBar reads them.
 */
package t3.dataman.notice;

import com.google.common.base.Preconditions;

import t3.common.lic.Version;
import t3.utils.LicenseSupport;

public class Notification
{
	private final NotificationKey key;
	private final String message;
	NotificationLevel level = NotificationLevel.INFO;
	/**
	 * Taken when the notice is created; a permanent dismissal stores it, and later matches
	 * suppress the key.
	 */
	Version license = LicenseSupport.getLicenseVersion();
	boolean dismissable = false;
	public boolean suppressionDisabled = false;
	
	
	Notification (NotificationKey key, String message) {
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(message);
		this.key = key;
		this.message = message;
	}
	
	
	public NotificationLevel getLevel() {
		return level;
	}
	
	public Version getLicense() {
		return license;
	}
	
	public NotificationKey getKey() {
		return key;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isDismissable() {
		return dismissable;
	}
	
	public boolean isSuppressionDisabled() {
		return suppressionDisabled;
	}
	
}
