/*
 * Notification variant limited to change requests made in plain offline mode, with its own
 * identifier.
 */
package com.ralletix.ui;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.OfflineMode;

public class OfflineEditNotification extends NotificationBase
{
	private final static String OFFLINE_EDIT_ID = "com.ralletix.ui.notification.offlineEdit";
	
	public OfflineEditNotification()
	{
	}

	@Override
	public boolean isApplicable(final ChangeRequest<CommitConfirmSource> notification,
			final NotificationHost host)
	{
		// Only an exact match with the OFFLINE name passes. An AUTO_OFFLINE request does not match
		// here, since AutoOfflineEditNotification tests that mode.
		if (OfflineMode.OFFLINE.name().equals(notification.getOfflineMode()))
			return super.isApplicable(notification, host);
		else
			return false;
	}

	@Override
	public String getId()
	{
		return OFFLINE_EDIT_ID;
	}
}
