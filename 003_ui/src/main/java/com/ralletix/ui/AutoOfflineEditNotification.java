/*
 * Notification variant that applies only to change requests edited in automatic offline mode, and
 * reports its own identifier instead of the default one.
 */
package com.ralletix.ui;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.OfflineMode;

public class AutoOfflineEditNotification extends NotificationBase
{
	private final static String AUTO_OFFLINE_EDIT_ID = "com.ralletix.ui.notification.autoOfflineEdit";
	
	public AutoOfflineEditNotification()
	{
	}

	@Override
	public boolean isApplicable(final ChangeRequest<CommitConfirmSource> notification,
			final NotificationHost host)
	{
		// The check compares against the enum's name, so a null offline mode gives false. Only a
		// match lets the base class record the request and host.
		if (OfflineMode.AUTO_OFFLINE.name().equals(notification.getOfflineMode()))
			return super.isApplicable(notification, host);
		else
			return false;
	}

	@Override
	public String getId()
	{
		return AUTO_OFFLINE_EDIT_ID;
	}
}
