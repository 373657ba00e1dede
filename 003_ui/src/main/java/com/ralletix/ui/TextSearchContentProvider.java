package com.ralletix.ui;

import com.ralletix.core.CoreMatch;
import com.ralletix.core.TextSearchMatch;

/**
 * Custom elements for text search content providers
 */
public class TextSearchContentProvider extends TextSearchResult {
	/**
	 * Constructor
	 * @param query the originating query
	 */
	public TextSearchContentProvider(TextSearchQuery query) {
		super(query);
	}

	/**
	 * Rejects any match that is not a text match, since only those carry a score.
	 */
	@Override
	protected ConfigSearchEditMatch createElement(
			CoreMatch match) {
		if (match instanceof TextSearchMatch)
			return new ScoredMatch((TextSearchMatch) match);
		else
			throw new IllegalArgumentException(
					String.format("Expecting text search match: %s", match));
	}
}
