package com.ralletix.core;

/**
 * Orders matched configuration elements by their edit paths.
 */
public class MatchComparer {

	/**
	 * @param a an element
	 * @param b another element
	 * @return negative, zero or positive as the edit path of a sorts before, with or after that of b;
	 *         elements without an edit path sort first
	 */
	public int compareEditPaths(final ConfigElement a, final ConfigElement b) {
		final String pathA = a.getEditPath();
		final String pathB = b.getEditPath();
		if (pathA == null || pathB == null) {
			// A null path sorts before any path, and two null paths compare as equal.
			return pathA == null ? (pathB == null ? 0 : -1) : 1;
		}
		// Case is ignored, so "Ab" and "aB" compare as 0.
		return pathA.compareToIgnoreCase(pathB);
	}
}
