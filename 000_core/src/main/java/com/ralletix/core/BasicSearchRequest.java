package com.ralletix.core;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A search request as kept in the list of recent searches.
 */
@XmlRootElement(name = "searchRequest")
public class BasicSearchRequest extends SearchRequest {

	/**
	 * For JAXB.
	 */
	protected BasicSearchRequest() {
	}

	/**
	 * @param searchString the text searched for
	 * @param scope name of the search scope, may be <code>null</code>
	 * @param workingSetNames names of the working sets of the scope, may be <code>null</code>
	 */
	public BasicSearchRequest(final String searchString, final String scope, final String[] workingSetNames) {
		// The scope and the working set names may both be null; they are passed on as given.
		super(searchString, scope, workingSetNames);
	}
}
