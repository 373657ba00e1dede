/*
 * Default notification that accepts every change request and stores the request and host, so the
 * message, data and help menu entry can be read from them later. Subclasses test the request first
 * and call super only on a match, so the getters give null until a call succeeds.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.events.SelectionListener;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

public class NotificationBase implements Notification
{
	private static final String DEFAULT_ID = "com.ralletix.ui.notification.default";
	private ChangeRequest<CommitConfirmSource> notification;
	private NotificationHost host;

	public NotificationBase()
	{
	}

	@Override
	public boolean isApplicable(final ChangeRequest<CommitConfirmSource> notification,
			final NotificationHost host)
	{
		// Each call overwrites the stored request and host, so the object reflects the last
		// request it accepted.
		this.notification = notification;
		this.host = host;
		return true;
	}

	protected ChangeRequest<CommitConfirmSource> getNotification()
	{
		return notification;
	}

	@Override
	public String getId()
	{
		return DEFAULT_ID;
	}

	@Override
	public void menuAboutToShow(final IMenuManager manager)
	{
		// A help group and a show-help action are added only when the request carries a non-empty
		// help context id.
		if ((notification != null) && Strings.isNotEmpty(notification.getHelpContextId()))
		{
			manager.add(new Separator("group.help"));
			manager.add(new ShowHelpAction(notification.getHelpContextId()));
		}
	}

	@Override
	public String getMessage()
	{
		// There are three outcomes: null when no request is stored, empty text when the request
		// has no message, and otherwise the message passed through Strings.toDisplayText.
		if (notification != null)
		{
			if (notification.getMessage() != null)
				return Strings.toDisplayText(notification.getMessage());
			else
				return "";
		}
		else
			return null;
	}

	protected NotificationHost getNotificationHost()
	{
		return host;
	}

	@Override
	public SelectionListener getSelectionListener()
	{
		return null;
	}

	/**
	 * Does nothing here, because isApplicable already records the host.
	 */
	@Override
	public void attach(final NotificationHost host)
	{
	}

	@Override
	public Severity getSeverity()
	{
		return Severity.INFO;
	}

	@Override
	public IInformationControlCreator getInformationControlCreator()
	{
		return new InformationControlCreator(this);
	}

	@Override
	public Object getData()
	{		
		if (notification != null)
			return notification.getData();
		else
			return null;
	}
}
