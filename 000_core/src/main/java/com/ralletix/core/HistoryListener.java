package com.ralletix.core;

/**
 * Hears of changes to a {@link CommitLog}.
 */
public interface HistoryListener {

	/**
	 * A commit was added to the log.
	 *
	 * @param commit the commit added
	 */
	void onCommitChanged(Commit commit);

	/**
	 * The log was reset (cleared); the commits that follow are announced one by one.
	 *
	 * @param commits the log that was reset
	 */
	void onRouterChanged(CommitRecord commits);
}
