package com.ralletix.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitOptions;

/**
 * How a device editor commits to, or rolls back, a router from a commit of its history
 * ({@link EditRouter#describe(Commit)}): the rollback point the commit and rollback wizards start
 * from, and the options they get for it.
 */
public interface CommitOperation {

	/**
	 * @return true when a rollback point has to be created (with progress) before the wizard
	 *         opens; false when the stored one is used
	 */
	boolean isRollbackPossible();

	/**
	 * @return the stored rollback point, or null when there is none
	 */
	Commit getRollbackPoint();

	/**
	 * Creates the rollback point on the router.
	 *
	 * @param monitor the progress monitor
	 * @return the rollback point
	 * @throws CoreException if the router cannot create it
	 */
	Commit createRollbackPoint(IProgressMonitor monitor) throws CoreException;

	/**
	 * @param commit the rollback point, or null when there is none
	 * @param rollback true to roll back to it, false to commit
	 * @return the options the commit or rollback wizard starts with
	 */
	CommitOptions applyRollbackPoint(Commit commit, boolean rollback);
}
