package com.ralletix.core;

import java.util.Comparator;

/**
 * Orders commits oldest first: a higher rollback number is older, and the entries without a
 * number (the active configuration) come after all numbered commits. Viewers show commits in
 * the reverse order, newest first.
 */
public class CommitComparator implements Comparator<Commit> {

	@Override
	public int compare(Commit c1, Commit c2) {
		if (c1.hasSequenceNumber() != c2.hasSequenceNumber()) {
			// Unnumbered entries come after all numbered ones.
			return c1.hasSequenceNumber() ? -1 : 1;
		}
		// The arguments are swapped so higher, older numbers sort first: rollback 5 before
		// rollback 0.
		return Integer.compare(c2.getSequenceNumber(), c1.getSequenceNumber());
	}
}
