/*
 * Runs the commit operation over every file that SaveRouters reports as outstanding, instead of
 * the viewer selection. It is enabled only while that list is non-empty. Each enabled-state query
 * recomputes enablement and registers the action with SaveRouters as a listener, each
 * outstanding-files change recomputes it again, and dispose unregisters the action.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.services.IDisposable;

import com.ralletix.core.Commit;

public class ConfirmedAllEditorAction extends CommitAction implements CommitConfirmObserver, IDisposable {

	public static final String COMMIT_CONFIRMED_ALL_EDITOR = "com.ralletix.ui.actions.commit-confirmed-all-editor";
	public static final String ROLLBACK_CONFIRMED_ALL_EDITOR = "com.ralletix.ui.actions.rollback-confirmed-all-editor";

	private boolean confirmedOnce = false;

	public ConfirmedAllEditorAction(String text, ICommonViewerWorkbenchSite site, Router router, CommitOperation operation, boolean confirmedOnce) {
		super(text, site, router, operation, confirmedOnce);
	}

	@Override
	public boolean isEnabled() {
		updateEnabledState();
		SaveRouters.addListener(this);
		
		return super.isEnabled();
	}
	
	@Override
	protected List<IFile> getSelectedFiles(Commit commit) {
		// The commit argument is ignored, so the file set never depends on what is selected in the
		// viewer.
		return SaveRouters.getOutstandingFiles();
	}

	private void updateEnabledState() {
		List<IFile> outstanding = SaveRouters.getOutstandingFiles();
		setEnabled(!outstanding.isEmpty());
	}

	@Override
	public void onOutstandingChanged(SaveRouters task) {
		updateEnabledState();
	}

	@Override
	public void dispose() {
		SaveRouters.removeListener(this);
	}

}
