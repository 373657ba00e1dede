/*
 * Contract for notifications shown on a NotificationHost for a change request: isApplicable
 * decides whether a notification fits a request, and the other methods supply its message,
 * identifier, severity, data, selection listener, hover control and context menu.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.events.SelectionListener;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.Severity;

public interface Notification extends IMenuListener
{
    public boolean isApplicable(final ChangeRequest<CommitConfirmSource> request, final NotificationHost host);
	public String getMessage();
	public SelectionListener getSelectionListener();
	public String getId();
	public Severity getSeverity();
    public IInformationControlCreator getInformationControlCreator();
    public Object getData();
    public void attach(final NotificationHost host);
}
