package com.ralletix.core;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

/**
 * A full-text search of the configuration sections, in the query syntax of the search page:
 * words, "phrases", AND/OR/NOT, +required, -excluded, fuzzy~, * and ? wildcards. It is kept in the
 * recent searches as a {@link BasicSearchRequest}.
 */
public class TextSearchRequest extends BasicSearchRequest {

	/**
	 * @param searchString the query
	 * @param scope name of the search scope, may be <code>null</code>
	 * @param workingSetNames names of the working sets of the scope, may be <code>null</code>
	 */
	public TextSearchRequest(final String searchString, final String scope, final String[] workingSetNames) {
		super(searchString, scope, workingSetNames);
	}

	@Override
	Query createQuery(final Analyzer analyzer) throws ParseException {
		// Terms that name no field are searched in the section text.
		final QueryParser parser = new QueryParser(SearchIndexer.FIELD_TEXT, analyzer);
		// Lucene's classic parser rejects a leading '*' or '?' unless this is set. With it set,
		// "*name" queries can be parsed.
		parser.setAllowLeadingWildcard(true);
		// A null search string is parsed as an empty query.
		return parser.parse(getSearchString() == null ? "" : getSearchString()); //$NON-NLS-1$
	}
}
