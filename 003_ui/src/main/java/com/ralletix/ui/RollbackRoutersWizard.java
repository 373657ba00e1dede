package com.ralletix.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

import com.ralletix.core.Commit;

/**
 * The rollback variant of {@link SaveRoutersWizard}: after the router selection page it shows a
 * {@link RollbackVersionsWizardPage} on which the version each router rolls back to is picked,
 * then the rollback options pages and the results page.
 */
public class RollbackRoutersWizard extends SaveRoutersWizard {

	/** The version each router file rolls back to. */
	private final Map<IFile, Commit> rollbackPoints = new LinkedHashMap<IFile, Commit>();

	/** The page picking the versions; created with the first options page. */
	private RollbackVersionsWizardPage versionsPage;

	/**
	 * Create the wizard.
	 *
	 * @param site
	 *            the workbench site
	 * @param initialFile
	 *            initial file to roll back, or <code>null</code>
	 */
	public RollbackRoutersWizard(ICommonViewerWorkbenchSite site, IFile initialFile) {
		super(site, initialFile);
	}

	@Override
	public String getWindowTitle() {
		return "Rollback Routers"; //$NON-NLS-1$
	}

	@Override
	public String getOperationName() {
		return "Rollback"; //$NON-NLS-1$
	}

	@Override
	protected String getOptionsTitle() {
		return Messages.SaveRoutersWizardCommitOptionsPage_RollbackCommitOptions;
	}

	/**
	 * A rollback selects its help pages by this flag.
	 *
	 * @return always true
	 */
	@Override
	public boolean isCloseAllowed() {
		return true;
	}

	/**
	 * A rollback has no commit of its own to be rolled back from its results page.
	 *
	 * @return always false
	 */
	@Override
	protected boolean hasCommitPages() {
		return false;
	}

	/**
	 * The page after the router selection is the versions page, for the routers selected.
	 *
	 * @return the versions page
	 */
	@Override
	protected IWizardPage getFirstPage() {
		// Created once and reused. setWizard lets the page reach this wizard through
		// getRollbackWizard().
		if (versionsPage == null) {
			versionsPage = new RollbackVersionsWizardPage(Messages.RollbackRoutersWizardVersionsPage_RollbackVersions);
			versionsPage.setWizard(this);
		}
		// Refreshed on each call, so the page follows the routers currently picked on the
		// selection page.
		versionsPage.setFiles(getSelectedRouters());
		return versionsPage;
	}

	/**
	 * Sets the files to roll back, which the versions page shows too.
	 */
	@Override
	public void setFiles(List<IFile> files) {
		super.setFiles(files);
		// Before the first getFirstPage there is no page yet. It gets the files from
		// getSelectedRouters() when it is created.
		if (versionsPage != null) {
			versionsPage.setFiles(files);
		}
	}

	/**
	 * Loads the rollback options pages for the selected routers.
	 *
	 * @return the first options page, or <code>null</code> if there are none
	 */
	IWizardPage getFirstOptionsPage() {
		// The inherited first page is the options page. The versions page calls this from its
		// getNextPage to continue past itself.
		return super.getFirstPage();
	}

	/**
	 * Sets the version a router file rolls back to.
	 *
	 * @param file
	 *            the router file
	 * @param rollbackPoint
	 *            the version to roll back to
	 */
	public void putRollbackPoint(IFile file, Commit rollbackPoint) {
		// Setting a file again replaces its earlier version. The map keeps files in the order they
		// were first put.
		rollbackPoints.put(file, rollbackPoint);
	}

	/**
	 * Returns the version a router file rolls back to.
	 *
	 * @param file
	 *            the router file
	 * @return the version, or <code>null</code> if none was set
	 */
	public Commit getRollbackPoint(IFile file) {
		return rollbackPoints.get(file);
	}

	/**
	 * Removes the given version from all router files rolling back to it.
	 *
	 * @param rollbackPoint
	 *            the version no longer to roll back to
	 */
	public void removeRollbackPoint(Commit rollbackPoint) {
		// Removing through the values iterator drops the whole file entry. Objects.equals lets a
		// null version remove entries that map to null.
		for (Iterator<Commit> it = rollbackPoints.values().iterator(); it.hasNext();) {
			if (Objects.equals(it.next(), rollbackPoint)) {
				it.remove();
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Disposing the versions page also disposes the history trackers it holds.
		if (versionsPage != null) {
			versionsPage.dispose();
		}
	}
}
