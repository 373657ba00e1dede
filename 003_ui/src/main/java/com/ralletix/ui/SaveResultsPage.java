/*
 * Results page for the save or commit run, with a tree of outcomes, a link to the results view
 * and, when the wizard has commit pages, a Rollback button. The wizard hands over a SaveRouters
 * through setResults and later calls updateStatus. The page also registers with SaveRouters for
 * outstanding-confirm changes, and hangs a ViewerExpandListener on each confirm outcome so the
 * tree expands as results arrive. Both kinds of listener are removed when results are replaced or
 * the page is disposed.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommitPhase;

//* This page shows the results of the save jobs or the commit jobs
//* It listens for them to complete and updates its message accordingly.

@SuppressWarnings("restriction")
public class SaveResultsPage extends WizardPage implements CommitConfirmObserver {

	/**
	 * Package-visible so OpenResultsViewListener can log through the same logger.
	 */
	final static Logger logger = LoggerFactory.getLogger(SaveResultsPage.class);

	/**
	 * Package-visible because ViewerExpandListener and ExpandLevelRunnable reach into it; null
	 * until createControl runs.
	 */
	CommonViewer viewer;
	private ToolBarManager toolBarManager;
	private Button rollbackButton;
	/**
	 * Null until setResults runs; RollbackListener reads it directly.
	 */
	SaveRouters results;

	/**
	 * Set by updateStatus when a commit confirmed leaves confirms outstanding;
	 * onOutstandingChanged clears it when none remain, so the confirmed notice is posted once.
	 */
	private boolean commitConfirmed;

	// this listens for changes to the confirms, which indicates that one or more
	// confirm has been requested so we should expand the viewer in real time as the
	// jobs complete
	private final ViewerExpandListener propertyListener = new ViewerExpandListener(this);

	protected SaveResultsPage(String pageName) {
		super(pageName);
		// The registration is on SaveRouters' static listener list; dispose removes it again.
		SaveRouters.addListener(this);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// collapse the margin on the controls
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		setControl(container);
		Dialog.applyDialogFont(container);

		// the toolbar manager
		this.toolBarManager = new ToolBarManager();

		this.viewer = new CommonViewer("com.ralletix.ui.views.SaveResults", container,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gdata = new GridData();
		gdata.grabExcessHorizontalSpace = true;
		gdata.grabExcessVerticalSpace = true;
		gdata.horizontalAlignment = SWT.FILL;
		gdata.verticalAlignment = SWT.FILL;
		// Spans both grid columns, leaving the row below for the link and the optional button.
		gdata.horizontalSpan = 2;
		viewer.getControl().setLayoutData(gdata);

		DelegatingCommonSite site = new DelegatingCommonSite(getRoutersWizard().getSite(), getRoutersWizard().getWizardDialog());

		((ICommonViewerWorkbenchSite) site).setSelectionProvider(this.viewer);

		// this is the gubbins that does contextual pop up help in our hand made
		// viewer
		CommitNavigatorActionGroup actionGroup = new CommitNavigatorActionGroup(viewer, site,
				new CommitSubActionBars(site, toolBarManager));
		actionGroup.bindViewer(viewer);

		Link l = new Link(container, SWT.NONE);
		l.setText("These results can also be reviewed from the <a>Save/Commit Results view</a>");
		GridData lgdata = new GridData();
		lgdata.grabExcessHorizontalSpace = true;
		lgdata.grabExcessVerticalSpace = false;
		l.setLayoutData(lgdata);
		l.addSelectionListener(new OpenResultsViewListener(this));

		// the rollback button is only offered when the wizard has commit pages
		if (getRoutersWizard().hasCommitPages()) {
			this.rollbackButton = new Button(container, SWT.PUSH);
			this.rollbackButton.setText("&Rollback");
			// Starts disabled; refreshViewer enables it when the results report a commit.
			this.rollbackButton.setEnabled(false);
			GridData gridData = new GridData();
			// Sized like the dialog's own buttons.
			gridData.widthHint = getRoutersWizard().getWizardDialog().computeButtonWidth(rollbackButton);
			rollbackButton.setLayoutData(gridData);
			rollbackButton.addSelectionListener(new RollbackListener(this));
		}

		// Applies any results that setResults stored before the control existed.
		refreshViewer();

	}

	// if the viewer has been created, override its contents with the latest
	// saveResults
	private void refreshViewer() {
		// setResults can run before createControl, so the viewer may not exist yet; createControl
		// then applies the results.
		if (viewer != null) {
			viewer.setInput(results);
			viewer.expandAll();
			// Auto-expand makes elements added later appear expanded too, not just the current
			// ones.
			viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

			if (rollbackButton != null) {
				rollbackButton.setEnabled(results.isCommitted());
			}

			// listen for commits to make the whole viewer expand in real time - so we will
			// deregister when the results are replaced and in dispose
			if (results != null) {
				// These listeners are removed by removeListeners before setResults replaces the
				// results.
				for (CommitJobOutcome outcome : results.getConfirms()) {
					outcome.addPropertyChangeListener(propertyListener);
				}
			}
		}
	}

	// refresh the viewer and the page message from the current results
	final void updateStatus() {
		refreshViewer();
		// Reset first so a new status never inherits an earlier confirmed state.
		commitConfirmed = false;
		if (results != null) {
			// Only a finished run with a next phase gets a success message here; other cases get a
			// warning from updateMessage.
			if (results.isFinished() && results.getNextPhase() != null) {
				switch (results.getNextPhase()) {
				case COMMIT:
					// Outstanding confirms mean the commit confirmed still waits to be finalised
					// at Finish.
					if (results.hasOutstandingConfirms()) {
						commitConfirmed = true;
						setMessage(String.format(
								"Commit confirmed successful - please review routers and press Finish to confirm the commit",
								results.getLastPhaseName()), IMessageProvider.INFORMATION);

						// register the rollback points to keep the connections open, they are
						// needed to finish the commit at the end of the wizard
						for (ConfigWizardPage page : getRoutersWizard().getOptionPages()) {
							FileCommitHandler settings = page.getSettings();
							getRoutersWizard().registerConnection(settings.getCurrentRollbackPoint());
						}
					} else {
						setMessage(String.format("%s successful - please review routers and press Finish to commit",
								results.getLastPhaseName()), IMessageProvider.INFORMATION);
					}
					break;
				case CLOSE:
					setMessage(String.format("%s successful - press Finish to close", results.getLastPhaseName()),
							IMessageProvider.INFORMATION);
					break;

				default:
					updateMessage();
					break;
				}
			} else {
				updateMessage();
			}
		} else {
			updateMessage();
		}

		// The page is complete whatever the outcome, so Finish stays available to retry, continue
		// or close.
		setPageComplete(true);
	}

	/**
	 * Builds a warning message. Example: not cancelled, not finished, worst confirm status WARNING
	 * and a next phase other than CLOSE gives the "had warnings. Press Finish to continue" text;
	 * the same run with an ERROR status gives "failed." plus the retry hint.
	 */
	private void updateMessage() {
		String more = "Press Finish to try again, or Back to adjust settings";

		// Once anything was committed, the hint also offers Rollback.
		if (results.isCommitted()) {
			more = "Press Finish to try again, Rollback to undo commits, or Back to adjust settings";
		}

		if (results.isCancelled()) {
			setMessage(String.format("%s cancelled.  %s", results.getLastPhaseName(), more),
					IMessageProvider.WARNING);
		} else {
			if (!results.isFinished()) {
				IStatus status = CommitJobOutcome.mostSevereStatus(results.getConfirms());
				if (status.getSeverity() == IStatus.WARNING) {
					if (results.getNextPhase() != CommitPhase.CLOSE) {
						setMessage(String
								.format("%s had warnings.  Press Finish to continue, or Back to adjust settings.",
										results.getLastPhaseName()), IMessageProvider.WARNING);
					} else {
						setMessage(String
								.format("%s had warnings.   Press Finish to close, or Back to adjust settings.",
										results.getLastPhaseName()), IMessageProvider.WARNING);
					}
				} else {

					setMessage(String.format("%s failed.  %s", results.getLastPhaseName(), more), IMessageProvider.WARNING);
				}
			} else {
				// A finished run only gets here without a success message, so just the retry hint
				// is shown.
				setMessage(more, IMessageProvider.WARNING);
			}
		}
	}

	public SaveRoutersWizard getRoutersWizard() {
		return (SaveRoutersWizard) super.getWizard();
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextId());
	}

	/**
	 * Close-allowed mode maps to the rollback results help topic.
	 */
	public String getHelpContextId() {
		if (getRoutersWizard().isCloseAllowed()) {
			return "com.ralletix.ui.rollback_routers_results"; //$NON-NLS-1$
		} else {
			return "com.ralletix.ui.save_routers_results"; //$NON-NLS-1$
		}
	}

	private SaveRouters getResults() {
		return results;
	}

	/**
	 * Detaches the outcome listeners from the old results before the swap, then shows a waiting
	 * description until updateStatus reports.
	 */
	final void setResults(SaveRouters results) {
		this.removeListeners();
		this.results = results;
		this.refreshViewer();
		String operationName = getRoutersWizard().getOperationName();
		setTitle(String.format("%s Results", operationName));
		setMessage(null);
		setErrorMessage(null);
		setDescription(String.format("Please wait for the %s operation...", operationName));
	}

	private void removeListeners() {
		if (results != null) {
			for (CommitJobOutcome outcome : results.getConfirms()) {
				outcome.removePropertyChangeListener(this.propertyListener);
			}
		}
	}

	@Override
	public void onOutstandingChanged(SaveRouters saveRouters) {
		// Clearing the flag before posting keeps repeated notifications from posting the notice
		// twice.
		if (commitConfirmed && results != null && !results.hasOutstandingConfirms()) {
			commitConfirmed = false;
			if (getControl() != null && !getControl().isDisposed()) {
				// asyncExec sets the message on the display thread whichever thread reported the
				// change.
				getControl().getDisplay().asyncExec(new ConfirmedMessageRunnable(this));
			}
		}
	}

	private void clearMessage() {
		String operationName = getRoutersWizard().getOperationName();
		setTitle(String.format("%s Results", operationName));
		setMessage(null);
		setErrorMessage(null);
		setDescription(String.format("Please wait for the %s operation...", operationName));
	}

	private void rollback() {

		if (!results.isCommitted())
			throw new IllegalStateException("No recent commit waiting to rollback");

		RollbackRoutersWizard wiz = new RollbackRoutersWizard(getRoutersWizard().getSite(), null);

		SaveRoutersDialog dialog = wiz.openDialog(getRoutersWizard().getShell(), false);

		List<IFile> files = new ArrayList<>(results.getFiles().size());
		for (CommitJobOutcome outcome : results.getConfirms()) {
			if (outcome.getCommitInput() != null) {
				files.add(outcome.getRouterFile());
				wiz.putRollbackPoint(outcome.getRouterFile(), outcome.getCommitInput());
			}
		}
		wiz.setFiles(files);

		// zap the rollback points that were supplied so that we don't roll back to the
		// post commit
		for (ConfigWizardPage page : getRoutersWizard().getOptionPages()) {
			FileCommitHandler settings = page.getSettings();
			wiz.removeRollbackPoint(settings.getOriginalRollbackPoint());
		}

		dialog.open();
	}

	@Override
	public void dispose() {
		// Detaches from the outcomes and from the static SaveRouters list before the viewer goes
		// away.
		this.removeListeners();
		SaveRouters.removeListener(this);
		if (toolBarManager != null)
			toolBarManager.dispose();
		if (viewer != null)
			viewer.dispose();
		super.dispose();
	}

	@Override
	public IWizard getWizard() {
		return getRoutersWizard();
	}

}
