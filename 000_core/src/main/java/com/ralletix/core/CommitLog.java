package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The commit history of one router. The device type fills it from the router's own history;
 * the rollback pages keep their own logs built from copies of it. Listeners hear of each commit
 * added and of each reset.
 */
public class CommitLog implements CommitRecord {

	private final RouterInfo device;
	private final List<Commit> commits = new ArrayList<Commit>();
	/**
	 * Notification walks a snapshot, so a listener may add or remove listeners while it is being
	 * told.
	 */
	private final List<HistoryListener> listeners = new CopyOnWriteArrayList<HistoryListener>();

	/**
	 * @param device the router the history belongs to
	 */
	public CommitLog(RouterInfo device) {
		this.device = device;
	}

	/**
	 * @return the router the history belongs to
	 */
	public RouterInfo getDevice() {
		return device;
	}

	/**
	 * @return the commits in the order they were added; the live list, which may change while a
	 *         caller iterates it
	 */
	@Override
	public Collection<Commit> getCommits() {
		return commits;
	}

	/**
	 * Adds a commit, which then belongs to this log, and tells the listeners.
	 *
	 * @param commit the commit
	 */
	public void addCommit(Commit commit) {
		// The owner is set and the commit added before listeners are told, so getPrevious already
		// works inside a listener.
		commit.setOwner(this);
		commits.add(commit);
		for (HistoryListener listener : listeners) {
			listener.onCommitChanged(commit);
		}
	}

	/**
	 * Adds a copy of every commit of another log.
	 *
	 * @param history the log to copy
	 */
	public void addHistory(CommitLog history) {
		// Iterates a copy, so addHistory(this) doubles the log once instead of failing while the
		// list grows.
		for (Commit commit : new ArrayList<Commit>(history.getCommits())) {
			// The copies belong to this log, so the source's commits keep their owner.
			addCommit(new Commit(commit));
		}
	}

	/**
	 * Removes all commits and tells the listeners the log was reset.
	 */
	public void clear() {
		commits.clear();
		for (HistoryListener listener : listeners) {
			listener.onRouterChanged(this);
		}
	}

	/**
	 * @param commit a commit, possibly from another log
	 * @return the commit of this log that is the same commit ({@link Commit#isSameAs(Commit)})
	 * @throws IllegalArgumentException when there is none
	 */
	public Commit findCommit(Commit commit) {
		// The first match in the order added wins. Because all active entries match each other,
		// any active commit finds the first active entry.
		for (Commit candidate : new ArrayList<Commit>(commits)) {
			if (candidate.isSameAs(commit)) {
				return candidate;
			}
		}
		throw new IllegalArgumentException(String.format("Commit not found in history of %s: %s", //$NON-NLS-1$
				device.getName(), commit));
	}

	/**
	 * @param listener the listener to add; a listener added twice is told twice
	 */
	public void addListener(HistoryListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeListener(HistoryListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return device.getName();
	}
}
