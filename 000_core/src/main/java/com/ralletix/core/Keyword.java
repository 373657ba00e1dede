package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keyword that names a command, with the keywords of the sections it stands in.
 */
public class Keyword {

	private final List<String> path;

	/**
	 * @param path the keywords from the outermost section down to this one
	 */
	public Keyword(List<String> path) {
		// The list is copied, so later changes to the caller's list alter neither this keyword nor
		// its hash.
		this.path = Collections.unmodifiableList(new ArrayList<>(path));
	}

	/**
	 * @return the keywords from the outermost section down to this one
	 */
	public List<String> getPath() {
		return path;
	}

	/**
	 * @return the keyword itself (the last of the path), or an empty text
	 */
	public String getName() {
		// An empty path gives an empty name, not an exception.
		return path.isEmpty() ? "" : path.get(path.size() - 1); //$NON-NLS-1$
	}

	/**
	 * @return the keywords of the path joined by a space
	 */
	public String getFullPath() {
		return String.join(" ", path); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is over the whole path, so the same keyword in different sections is a
		// different Keyword.
		return obj instanceof Keyword && ((Keyword)obj).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return getFullPath();
	}
}
