package com.ralletix.ui;

import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.SearchMatch;
import com.ralletix.core.SearchRequest;
import com.ralletix.core.SearchResultSet;
import com.ralletix.core.TextSearchMatch;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

/**
 * Text search query.
 */
public class TextSearchQuery extends ConfigurationSearchQuery {

	/**
	 * Constructs a search query for the given request and text search scope
	 * @param textPattern the search request
	 * @param scope the scope of the search
	 */
	public TextSearchQuery(SearchRequest textPattern, 
			FileTextSearchScope scope) {
		super(textPattern, scope);
	}

	@Override
	public ISearchResult getSearchResult() {
		return createSearchResult();
	}

	/**
	 * Always returns the same result object, built once with this query as its owner.
	 */
	@Override
	public TextSearchResult createSearchResult() {
		return page;
	}

	/**
	 * Only text matches are expected here; any other match type fails the cast.
	 */
	protected ConfigSearchEditMatch createMatchElement(SearchMatch match) {
		TextSearchMatch textMatch = (TextSearchMatch) match;
		return new ScoredMatch(textMatch);
	}

	@Override
	protected SearchResultSet executeSearch(ProgressMonitorProvider monitor) {
		return this.getCollector().search(getSearchRequest(), this, 
				monitor);
	}
	
	@Override
	protected SearchMatch wrapMatch(SearchMatch match) {
		return createMatchElement(match);
	}
	
	/**
	 * Declared last but still initialised before the constructor body runs, so the result exists
	 * before any search.
	 */
	private final TextSearchResult page = new TextSearchContentProvider(this);
}
