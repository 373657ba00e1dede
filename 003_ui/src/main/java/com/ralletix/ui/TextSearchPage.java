/*
 * Specializes the configuration search page for text search: requests are built as
 * TextSearchRequest, and queries as TextSearchQuery over the scope from createTextSearchScope.
 */
package com.ralletix.ui;

import com.ralletix.core.SearchRequest;
import com.ralletix.core.TextSearchRequest;

/**
 * Text search page.
 */
public class TextSearchPage extends ConfigurationSearchPage {

	@Override
	protected TextSearchQuery createSearchQuery(SearchRequest request) {
		return new TextSearchQuery(request, 
				createTextSearchScope());
	}

	@Override
	protected SearchRequest createRequest(String expression,
			String name, String[] configs) {
		return new TextSearchRequest(
				expression, name, configs);
	}

}
