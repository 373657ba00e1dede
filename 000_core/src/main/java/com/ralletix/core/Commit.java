package com.ralletix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One commit in a router's commit history, as the router reports it: its rollback number (0 is
 * the latest commit, higher numbers are older), date, user, comment and notes. The synthetic
 * "active configuration" entry, which stands for the router's current state, has no number
 * (-1). A commit made together with commits on other routers (a group commit) lists the ids of
 * all those routers.
 */
public class Commit {

	/**
	 * Shared by all commits without known routers. It never leaves the class, because getRouterIds
	 * returns a copy.
	 */
	private static final String[] NO_ROUTERS = new String[0];

	private final int sequenceNumber;
	private String dateTime;
	private String userName;
	private String comment;
	private String notes;
	private boolean active;
	private boolean outstandingChanges;
	private String[] routerIds = NO_ROUTERS;
	private List<ChangeRecord> changeSummary;
	private CommitLog owner;

	/**
	 * @param sequenceNumber the router's rollback number, or -1 for the active entry
	 */
	public Commit(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
		// A negative number marks the active entry. markActive can also set the flag on a numbered
		// commit.
		active = sequenceNumber < 0;
	}

	/**
	 * Copies a commit; the copy belongs to no log until it is added to one.
	 *
	 * @param source the commit to copy
	 */
	public Commit(Commit source) {
		this(source.sequenceNumber);
		dateTime = source.dateTime;
		userName = source.userName;
		comment = source.comment;
		notes = source.notes;
		// Copied after this(...) set the flag from the number, because a numbered commit may have
		// been marked active. The owner is not copied.
		active = source.active;
		outstandingChanges = source.outstandingChanges;
		// The array and the list are copied, so changing the copy's router ids or change list
		// leaves the source alone. The ChangeRecord entries themselves are shared.
		routerIds = source.routerIds.clone();
		changeSummary = source.changeSummary == null ? null : new ArrayList<ChangeRecord>(source.changeSummary);
	}

	/**
	 * @return whether the commit has a rollback number
	 */
	public boolean hasSequenceNumber() {
		return sequenceNumber >= 0;
	}

	/**
	 * @return the rollback number, -1 when there is none
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Marks this entry as the router's active configuration.
	 */
	public void markActive() {
		active = true;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * @return whether the router holds changes not yet committed (on the active entry)
	 */
	public boolean hasOutstandingChanges() {
		return outstandingChanges;
	}

	public void setOutstandingChanges(boolean outstandingChanges) {
		this.outstandingChanges = outstandingChanges;
	}

	/**
	 * @return the ids of the routers this commit was made on, empty when not known
	 */
	public String[] getRouterIds() {
		return routerIds.clone();
	}

	/**
	 * @param routerIds the ids of the routers this commit was made on
	 */
	public void setRouterIds(String... routerIds) {
		// Null gives no routers. The array is copied, so the caller may reuse its own.
		this.routerIds = routerIds == null ? NO_ROUTERS : routerIds.clone();
	}

	/**
	 * @return whether the routers of the commit are known
	 */
	public boolean hasAffectedRouters() {
		return routerIds.length > 0;
	}

	/**
	 * @return whether the commit was made on more than one router together
	 */
	public boolean isGroupCommit() {
		return routerIds.length > 1;
	}

	/**
	 * @return whether the router can be rolled back to this commit: only commits that the router
	 *         numbers can be
	 */
	public boolean canRollback() {
		return hasSequenceNumber();
	}

	/**
	 * @return the changes the commit made, null when not available (empty: no changes)
	 */
	public List<ChangeRecord> getChangeSummary() {
		return changeSummary;
	}

	public void setChangeSummary(List<ChangeRecord> changeSummary) {
		this.changeSummary = changeSummary;
	}

	/**
	 * @return the log holding this commit, or null
	 */
	public CommitLog getOwner() {
		return owner;
	}

	/**
	 * Package-private, so only classes of this package, such as CommitLog.addCommit, set the
	 * owner.
	 */
	final void setOwner(CommitLog owner) {
		this.owner = owner;
	}

	/**
	 * @return the commit before this one (the next older) in its log, or null when there is none
	 *         or the commit is in no log
	 */
	public Commit getPrevious() {
		if (owner == null) {
			return null;
		}
		// Keeps the commit that sorts latest among those sorting before this one. For example, in
		// a log of rollbacks 0, 1 and 2, the previous of 1 is 2. Entries that compare equal, such
		// as two unnumbered ones, are never each other's previous.
		CommitComparator order = new CommitComparator();
		Commit previous = null;
		for (Commit other : owner.getCommits()) {
			if (order.compare(other, this) < 0 && (previous == null || order.compare(other, previous) > 0)) {
				previous = other;
			}
		}
		return previous;
	}

	/**
	 * @return a one-line heading: "Active configuration" or the comment for the active entry,
	 *         otherwise the rollback number, date and user
	 */
	public String getHeader() {
		if (active) {
			return comment != null ? comment : "Active configuration"; //$NON-NLS-1$
		}
		StringBuilder header = new StringBuilder();
		if (hasSequenceNumber()) {
			header.append("Rollback ").append(sequenceNumber); //$NON-NLS-1$
		}
		if (Strings.isNotEmpty(dateTime)) {
			// The separator is added only after a rollback number, giving "Rollback 3: <date> by
			// <user>". Without a number the date comes first.
			header.append(header.length() > 0 ? ": " : "").append(dateTime); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (Strings.isNotEmpty(userName)) {
			header.append(" by ").append(userName); //$NON-NLS-1$
		}
		// Trimming drops the leading space when only the user is known ("by <user>"). The result
		// is empty when nothing is known.
		return header.toString().trim();
	}

	/**
	 * Tells whether the other commit is the same commit of the router, also after the history
	 * was read again: rollback numbers move with every new commit, so the active entry matches
	 * the active entry and other commits match on date, user and comment.
	 *
	 * @param other another commit
	 * @return whether both stand for the same commit
	 */
	public boolean isSameAs(Commit other) {
		// Any two active entries match, whatever their numbers.
		if (other == null || active != other.active) {
			return false;
		}
		if (active) {
			return true;
		}
		return Objects.equals(dateTime, other.dateTime) && Objects.equals(userName, other.userName)
				&& Objects.equals(comment, other.comment);
	}

	/**
	 * @return a hash code that agrees with {@link #isSameAs(Commit)}
	 */
	public int getHashKey() {
		// All active entries hash to 1, since isSameAs treats any two of them as the same.
		return active ? 1 : Objects.hash(dateTime, userName, comment);
	}

	@Override
	public String toString() {
		return getHeader();
	}
}
