package com.ralletix.core;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The options of a commit that the save and rollback pages offer and remember: the options page
 * they belong to, the commit comment, and for a commit confirmed the minutes after which the
 * router rolls the commit back unless it is confirmed. Device types extend it with options of
 * their own; the options are kept in a {@link RecentList} (as XML), where equal options are held
 * once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommitOptions {

	private static final long MILLIS_PER_MINUTE = 60000L;

	/**
	 * With FIELD access, JAXB binds these fields by their names, so renaming one changes the XML
	 * kept in the recent list. Static fields are not bound.
	 */
	private String connectionId;
	private String comment;
	private int confirmMinutes;

	/**
	 * @return the id of the options page (commit handler) the options belong to
	 */
	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * @param connectionId the id of the options page (commit handler) the options belong to
	 */
	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the minutes the router waits for the confirm, 0 for a plain commit
	 */
	public int getConfirmMinutes() {
		return confirmMinutes;
	}

	/**
	 * @param confirmMinutes the minutes the router waits for the confirm, 0 for a plain commit
	 */
	public void setConfirmMinutes(int confirmMinutes) {
		this.confirmMinutes = confirmMinutes;
	}

	/**
	 * @return whether the commit is a commit confirmed
	 */
	public boolean isConfirmed() {
		// Zero or negative minutes both count as a plain commit.
		return confirmMinutes > 0;
	}

	/**
	 * The time by which a commit confirmed made at the given time must be confirmed, after which
	 * the router rolls it back.
	 *
	 * @param commitTime when the commit was made, in milliseconds since the epoch
	 * @return the deadline in milliseconds since the epoch, or -1 when the commit is not a
	 *         commit confirmed
	 */
	public long getConfirmDeadline(long commitTime) {
		// The long constant makes the product long, so large minute counts do not overflow int.
		// For example, 10 minutes at time t gives t + 600000.
		return isConfirmed() ? commitTime + confirmMinutes * MILLIS_PER_MINUTE : -1;
	}

	/**
	 * @return a one-line summary for the list of previous options, e.g.
	 *         "fix ntp (confirm in 10 min)"
	 */
	public String getSummary() {
		// A null or empty comment shows as "(no comment)".
		StringBuilder summary = new StringBuilder(Strings.isNotEmpty(comment) ? comment : "(no comment)"); //$NON-NLS-1$
		if (isConfirmed()) {
			summary.append(String.format(" (confirm in %d min)", confirmMinutes)); //$NON-NLS-1$
		}
		return summary.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing classes keeps a device type's subclass options from equaling base options with
		// the same fields. This matters because the recent list holds equal options once.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CommitOptions other = (CommitOptions) obj;
		return Objects.equals(connectionId, other.connectionId) && Objects.equals(comment, other.comment)
				&& confirmMinutes == other.confirmMinutes;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals.
		return Objects.hash(connectionId, comment, confirmMinutes);
	}

	@Override
	public String toString() {
		return getSummary();
	}
}
