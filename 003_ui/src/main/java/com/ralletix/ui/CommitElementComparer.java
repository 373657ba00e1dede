/*
 * Makes JFace viewers treat two Commit objects as the same element when Commit.isSameAs says so,
 * and hashes them by getHashKey, so a reloaded commit keeps its selection and expansion.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IElementComparer;

import com.ralletix.core.Commit;

public class CommitElementComparer implements IElementComparer {

	@Override
	public boolean equals(Object a, Object b) {
		if (a instanceof Commit && b instanceof Commit){
			Commit commitA = (Commit)a;
			Commit commitB = (Commit)b;
			return commitA.isSameAs(commitB);
		}
		// Mixed pairs or non-Commit pairs fall back to the first element's own equals.
		return a.equals(b);
	}

	@Override
	public int hashCode(Object element) {
		if (element instanceof Commit){
			Commit commit = (Commit)element;
			return commit.getHashKey();
		}
		return element.hashCode();
	}

}
