package com.ralletix.core;

/**
 * One line of a commit's change summary: a configuration path and how many statements below it
 * were added, changed and deleted by the commit.
 */
public class ChangeRecord {

	/**
	 * Only the value 1 has a meaning of its own: it marks a single statement rather than a
	 * section.
	 */
	private final int changeType;
	private final String path;
	private final int addedCount;
	private final int changedCount;
	private final int deletedCount;

	/**
	 * @param changeType 1 for a single statement (the first nonzero count tells what happened to
	 *            it), any other value for a section (the counts tell how many statements below it
	 *            changed)
	 * @param path the configuration path
	 * @param addedCount statements added
	 * @param changedCount statements changed
	 * @param deletedCount statements deleted
	 */
	public ChangeRecord(int changeType, String path, int addedCount, int changedCount, int deletedCount) {
		this.changeType = changeType;
		this.path = path;
		this.addedCount = addedCount;
		this.changedCount = changedCount;
		this.deletedCount = deletedCount;
	}

	public int getChangeType() {
		return changeType;
	}

	public String getPath() {
		return path;
	}

	public int getAddedCount() {
		return addedCount;
	}

	public int getChangedCount() {
		return changedCount;
	}

	public int getDeletedCount() {
		return deletedCount;
	}

	@Override
	public String toString() {
		// Shows the path, then the added (+), changed (#) and deleted (-) counts, e.g. "interfaces
		// +2 #1 -0"; the change type is not shown.
		return String.format("%s +%d #%d -%d", path, addedCount, changedCount, deletedCount); //$NON-NLS-1$
	}
}
