package com.ralletix.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;

/**
 * A search of the configuration index: the search string, the name of the scope it runs in and the
 * names of the working sets of that scope. This base request finds declarations: the sections whose
 * first line holds the words of the search string in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchRequest implements SearchFunction, CoreQuery {

	private String searchString;
	private String scope;
	private String[] workingSetNames;

	/** Wildcard patterns of files left out of the results. */
	@XmlTransient
	private String[] excludedPatterns;

	/**
	 * For JAXB.
	 */
	protected SearchRequest() {
	}

	/**
	 * @param searchString the text searched for
	 * @param scope name of the search scope, may be <code>null</code>
	 * @param workingSetNames names of the working sets of the scope, may be <code>null</code>
	 */
	public SearchRequest(final String searchString, final String scope, final String[] workingSetNames) {
		this.searchString = searchString;
		this.scope = scope;
		this.workingSetNames = workingSetNames;
	}

	/**
	 * A declarations search of a keyword.
	 *
	 * @param keyword whose declarations are searched for
	 * @param scope name of the search scope, may be <code>null</code>
	 * @param excludedPatterns wildcard patterns of files left out of the results, may be
	 *            <code>null</code>
	 */
	public SearchRequest(final Keyword keyword, final String scope, final String[] excludedPatterns) {
		// The keyword's full path becomes the search string, and a declarations search has no
		// working sets.
		this(keyword.getFullPath(), scope, null);
		this.excludedPatterns = excludedPatterns;
	}

	/**
	 * @return the text searched for
	 */
	public String getSearchString() {
		return this.searchString;
	}

	/**
	 * @return name of the search scope, may be <code>null</code>
	 */
	public String getScope() {
		return this.scope;
	}

	/**
	 * @return names of the working sets of the scope, may be <code>null</code>
	 */
	public String[] getWorkingSetNames() {
		return this.workingSetNames;
	}

	/**
	 * @return wildcard patterns of files left out of the results, may be <code>null</code>
	 */
	String[] getExcludedPatterns() {
		return this.excludedPatterns;
	}

	/**
	 * @param patterns wildcard patterns of files left out of the results, may be <code>null</code>
	 */
	void setExcludedPatterns(final String[] patterns) {
		this.excludedPatterns = patterns;
	}

	/**
	 * The search string names the search in the list of recent searches.
	 */
	@Override
	public String getName() {
		return this.searchString;
	}

	@Override
	public String getQueryText() {
		return this.searchString;
	}

	/**
	 * Checks that the search string makes a query, as the search will build it.
	 *
	 * @throws ConfigurationException with the message of the query parser when it does not
	 */
	public void validate() throws ConfigurationException {
		// The query is built with an analyzer of the current settings, as a search run now would
		// build it. The analyzer is closed again afterwards.
		try (Analyzer analyzer = SearchSettings.createAnalyzer()) {
			createQuery(analyzer);
		} catch (final ParseException e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	/**
	 * Builds the index query of this request: the words of the search string, in order, in the
	 * first line of a section.
	 *
	 * @param analyzer of the index
	 * @return the query
	 * @throws ParseException if the search string has no word to search for
	 */
	Query createQuery(final Analyzer analyzer) throws ParseException {
		final List<String> words = new ArrayList<String>();
		final List<Integer> positions = new ArrayList<Integer>();
		try (TokenStream stream = analyzer.tokenStream(SearchIndexer.FIELD_DECLARATION,
				this.searchString == null ? "" : this.searchString)) { //$NON-NLS-1$
			final CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			final PositionIncrementAttribute increment = stream.addAttribute(PositionIncrementAttribute.class);
			stream.reset();
			// Counting from -1 puts the first word at position 0. Gaps left by stop words the
			// StopFilter removed stay in the positions, e.g. "interface the eth0" gives 0 and 2.
			int position = -1;
			while (stream.incrementToken()) {
				position += increment.getPositionIncrement();
				words.add(term.toString());
				positions.add(position);
			}
			stream.end();
		} catch (final java.io.IOException e) {
			// The text comes from a string in memory, so a read failure is not a parse error; it
			// is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// A string made only of stop words, delimiters or white space analyzes to no words at all.
		if (words.isEmpty()) {
			throw new ParseException(String.format("Nothing to search for in '%s'", this.searchString)); //$NON-NLS-1$
		}
		final PhraseQuery.Builder builder = new PhraseQuery.Builder();
		for (int i = 0; i < words.size(); i++) {
			// Each word keeps its own position, so a section matches only with the words in that
			// order and at those distances. A single word is a plain term match.
			builder.add(new Term(SearchIndexer.FIELD_DECLARATION, words.get(i)), positions.get(i));
		}
		return builder.build();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [searchString=" + this.searchString + ", scope=" + this.scope + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
