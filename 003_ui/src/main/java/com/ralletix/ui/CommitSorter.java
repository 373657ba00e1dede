/*
 * Orders commit history entries for viewers by negating CommitComparator's result for two Commits.
 * Mixed or non-Commit pairs use ViewerSorter's collator comparison of labels.
 */
package com.ralletix.ui;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitComparator;

public class CommitSorter extends ViewerSorter {
	
	// commits are shown in reverse order of this comparator
	private static final Comparator<Commit> comparator = new CommitComparator();
	

	public CommitSorter() {
		super();
	}

	public CommitSorter(Collator collator) {
		super(collator);
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof Commit && e2 instanceof Commit ){
			Commit c1 = (Commit)e1;
			Commit c2 = (Commit)e2;
			// Negating turns ascending into descending; if the comparator returns -1 for (c1, c2),
			// c1 is placed after c2.
			return -comparator.compare(c1, c2);
		}
		else {
			return super.compare(viewer, e1, e2);
		}
	}

}
