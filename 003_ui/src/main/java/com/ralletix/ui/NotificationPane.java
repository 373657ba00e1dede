/*
 * Notification area holding a progress bar and a "What's happening?" help link. Reports sent to
 * getProgressMonitor fan out through a group to three places: the progress bar, a
 * ProgressMonitorAdapter that shows the pane on beginTask or subTask and hides it on done, and an
 * optional monitor set with setCurrentMonitor. Widget changes are posted with asyncExec, and the
 * fields they touch are guarded by lock.
 */
package com.ralletix.ui;

import com.ralletix.core.ProgressMonitorGroup;
import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.Strings;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.services.IDisposable;

public class NotificationPane implements ProgressMonitorProvider, IDisposable {
	static private final String HELP_LINK_KEY = "progressHelpLink";
	static private final String PROGRESS_PART_KEY = "progressMonitorPart";
	
	private final ProgressMonitorGroup progressMonitor = new ProgressMonitorGroup(new IProgressMonitor[0]);
	private IProgressMonitor currentMonitor;
	
	@Override
	public IProgressMonitor getProgressMonitor() {
		return this.progressMonitor;
	}

	public IProgressMonitor getCurrentMonitor() {
		return currentMonitor;
	}

	/**
	 * Swaps the extra monitor in the group, removing the previous one first so that only the
	 * latest stays a member; passing null just removes it.
	 */
	public void setCurrentMonitor(IProgressMonitor newMonitor) {
		if (this.currentMonitor != null) {
			this.progressMonitor.removeMonitor(this.currentMonitor);
		}
		this.currentMonitor = newMonitor;
		if (this.currentMonitor != null) {
			this.progressMonitor.addMonitor(newMonitor);
		}
	}

	Composite container;
	private ProgressPartMonitor progressPanel;
	String helpContextId;
	private Link helpLink;
	/**
	 * Guards helpLink, helpContextId and container; HelpLinkListener and VisibilityRunnable
	 * synchronize on it too.
	 */
	final Object lock = new Object();
	
	/**
	 * Before createControl the id is only stored and picked up when the link is built. Afterwards
	 * a HelpLinkUpdater is posted, so the link's visibility changes on the display thread.
	 */
	public void setHelpContextId(String idValue) {
		synchronized (this.lock) {
			this.helpContextId = idValue;
			if (this.helpLink != null) {
				Display d = this.helpLink.getDisplay();
				d.asyncExec(new HelpLinkUpdater(this));
			}
		}
	}
	
	public void createControl(Composite parent) {
		this.container = parent;
		
		// exclude starts true, so the pane takes no layout space until it is first shown.
		GridData theLayoutData;
		(theLayoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, false)).exclude = true;
		this.container.setLayoutData(theLayoutData);
		this.container.setData("org.eclipse.swtbot.widget.key", "notificationComposite");

		GridLayout layout;
		(layout = new GridLayout(1, false)).marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.container.setLayout(layout);
		
		synchronized (this.lock) {
			this.helpLink = new Link(this.container, SWT.NONE);
			this.helpLink.setText("<a>What's happening?</a>");
			this.helpLink.setToolTipText("Show help about the current background task");
			GridData theLinkLayoutData = new GridData(SWT.END, SWT.TOP, true, false);
			this.helpLink.setLayoutData(theLinkLayoutData);
			this.helpLink.setData("org.eclipse.swtbot.widget.key", HELP_LINK_KEY);
			// Sets the initial visibility from any id stored before createControl ran.
			updateHelpLinkVisibility();
			this.helpLink.addSelectionListener(new HelpLinkListener(this));
		}
		
		ProgressMonitorPart theSwtProgressMonitor = new ProgressMonitorPart(this.container, null);
		theSwtProgressMonitor.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		theSwtProgressMonitor.setData("org.eclipse.swtbot.widget.key", PROGRESS_PART_KEY);
		this.progressPanel = ProgressPartMonitor.attach(theSwtProgressMonitor);
		this.progressMonitor.addMonitor(this.progressPanel);
		this.progressMonitor.addMonitor(new ProgressMonitorAdapter(this));

		Dialog.applyDialogFont(this.container);
	}
	
	/**
	 * Called by the progress monitor adapter to make the progress pane
	 * visible/invisible according to whether there is any active work.
	 */
	void setVisible(final boolean aVisible) {
		// Returns without effect before createControl or after dispose, because container is null
		// then.
		synchronized (this.lock) {
			if (container == null || container.isDisposed())
				return;
			container.getDisplay().asyncExec(new VisibilityRunnable(this, aVisible));
		}
	}
	
	final void updateHelpLinkVisibility() {
		synchronized (this.lock) {
			if (this.helpLink != null) {
				this.helpLink.setVisible(Strings.isNotEmpty(this.helpContextId));
			}
		}
	}
	
	@Override
	public void dispose() {
		// Clearing container makes pending VisibilityRunnables and later setVisible calls return
		// early. Clearing helpLink stops setHelpContextId from posting updates.
		synchronized (this.lock) {
			this.container = null;
			this.helpLink = null;
			if (this.progressPanel != null) {
				this.progressPanel.detach();
				this.progressPanel = null;
			}
		}
	}
}
