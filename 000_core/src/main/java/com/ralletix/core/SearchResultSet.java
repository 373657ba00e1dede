package com.ralletix.core;

import java.util.Collections;
import java.util.List;

/**
 * The result set of a configuration search: the query, its matches (best first for a text search,
 * in file order for a declarations search) and how many sections matched in all.
 */
public final class SearchResultSet implements AutoCloseable {

	private final CoreQuery query;
	private final List<TextSearchMatch> matches;
	private final int totalCount;

	/**
	 * @param query that was run
	 * @param matches that were kept
	 * @param totalCount number of sections that matched the query
	 */
	SearchResultSet(final CoreQuery query, final List<TextSearchMatch> matches, final int totalCount) {
		this.query = query;
		// The list is wrapped, not copied, so changes to the list passed in still show through.
		this.matches = Collections.unmodifiableList(matches);
		this.totalCount = totalCount;
	}

	/**
	 * @return the query that was run
	 */
	public CoreQuery getQuery() {
		return this.query;
	}

	/**
	 * @return the matches
	 */
	public List<CoreMatch> getMatches() {
		// The explicit type argument widens the list of TextSearchMatch to a supertype view
		// without copying it. getFileMatches does the same.
		return Collections.<CoreMatch>unmodifiableList(this.matches);
	}

	/**
	 * @return the matches with the hits of their sections
	 */
	public List<ConfigFileMatch> getFileMatches() {
		return Collections.<ConfigFileMatch>unmodifiableList(this.matches);
	}

	/**
	 * @return number of sections that matched the query; may exceed the matches kept
	 */
	public int getTotalCount() {
		return this.totalCount;
	}

	/**
	 * The matches are read out of the index when the search runs, so nothing stays open.
	 */
	@Override
	public void close() {
	}
}
