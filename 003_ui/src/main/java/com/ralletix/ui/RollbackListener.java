/*
 * Handles the Rollback button by opening a rollback wizard preloaded from the last commit. Each
 * confirm outcome with a commit input adds its router file and uses that input as the rollback
 * point. The option pages' original rollback points are then removed from the wizard.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RollbackListener extends SelectionAdapter {

	private SaveResultsPage page;

	RollbackListener(SaveResultsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The page enables the button only when the results report a commit, so this guards
		// against any other route here.
		if (!page.results.isCommitted())
			throw new IllegalStateException("No recent commit waiting to rollback");

		RollbackRoutersWizard wiz = new RollbackRoutersWizard(page.getRoutersWizard().getSite(), null);

		SaveRoutersDialog dialog = wiz.openDialog(page.getRoutersWizard().getShell(), false);

		List<IFile> files = new ArrayList<>(page.results.getFiles().size());
		for (CommitJobOutcome outcome : page.results.getConfirms()) {
			if (outcome.getCommitInput() != null) {
				files.add(outcome.getRouterFile());
				wiz.putRollbackPoint(outcome.getRouterFile(), outcome.getCommitInput());
			}
		}
		wiz.setFiles(files);

		// zap the rollback points that were supplied so that we don't roll back to the
		// post commit
		for (ConfigWizardPage cpage : page.getRoutersWizard().getOptionPages()) {
			FileCommitHandler settings = cpage.getSettings();
			wiz.removeRollbackPoint(settings.getOriginalRollbackPoint());
		}

		dialog.open();
	}

}
