/*
 * Search result whose matches are held by the library base class, while the label and the
 * per-model subset read the core result set from the query. Tree nodes are unwrapped to their
 * matches before match lookups. Matches for one configuration model are gathered by wrapping each
 * core match in a new element and looking that element up. The editor adapter is created on first
 * use, and no file adapter or image is supplied.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;

import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.CoreMatch;
import com.ralletix.core.SearchResultSet;

/**
 * Search result backed by a configuration search query
 *
 */
public class TextSearchResult extends AbstractTextSearchResult
{
    private ConfigurationSearchQuery query;
    private MatchEditorAdapter editorMatchAdapter;

    public TextSearchResult(ConfigurationSearchQuery query) {
        if (query == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing searchResults");
        this.query = query;
    }

    @Override
    public String getLabel() {
        SearchResultSet searchResult = getCoreResult();
        if (searchResult != null) {
            String matched = searchResult.getQuery().getQueryText();
            String parent = getSearchQuery().getFileMatcher().getDescription();
            int size = searchResult.getMatches().size();
            // With query text "foo", 10 matches and a total of 25, the label is "foo - 10 out of
            // about 25 matches in" plus the scope description; a total of 10 or less gives "foo -
            // 10 matches in" plus the description.
            if (searchResult.getTotalCount() <= size)
                return String.format("%s - %d %s in %s", matched, size, getMatchKind(), parent);
            return String.format("%s - %d out of about %d %s in %s",
                    matched, size, searchResult.getTotalCount(), getMatchKind(), parent);
        }
        // Shown while the query has no result set yet.
        return "No search results";
    }

    protected String getMatchKind() {
        // Subclasses replace this noun in the label.
        return "matches";
    }

    private SearchResultSet getCoreResult() {
        return getSearchQuery().getResultSet();
    }

    @Override
    public String getTooltip() {
        return getLabel();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public ConfigurationSearchQuery getSearchQuery() {
        return query;
    }

    @Override
    public IEditorMatchAdapter getEditorMatchAdapter() {
        if (editorMatchAdapter == null)
            editorMatchAdapter = new MatchEditorAdapter();
        return editorMatchAdapter;
    }

    @Override
    public IFileMatchAdapter getFileMatchAdapter() {
        return null;
    }

    /**
     * Translates a MatchNode or other object into the corresponding
     * match list
     */
    @Override
    public Match[] getMatches(Object element) {
        // A node without a match falls through and is looked up as itself.
        if (element instanceof MatchNode) {
            ConfigSearchEditMatch resultNode = ((MatchNode)element).getMatch();
            if (resultNode != null)
                return super.getMatches(resultNode);
        }
        return super.getMatches(element);
    }

    /**
     * Translates a MatchNode or other object into the corresponding
     * match count
     */
    @Override
    public int getMatchCount(Object element) {
        if (element instanceof MatchNode) {
            ConfigSearchEditMatch resultNode = ((MatchNode)element).getMatch();
            if (resultNode != null)
                return super.getMatchCount(resultNode);
        }
        return super.getMatchCount(element);
    }

    /**
     * Given a configuration model, return a subset of the search results
     * containing elements in that configuration
     *
     * @param configurationModel
     * @return matches for elements of this configuration
     */
    final Match[] collectMatches(ConfigurationModel configurationModel) {
        List<Match> results = new ArrayList<Match>();
        SearchResultSet searchResult = getSearchQuery().getResultSet();
        if (searchResult != null) {
            for (CoreMatch match : searchResult.getMatches()) {
                // Only core matches whose part source belongs to the given model are kept.
                if (match.getPart().getSource().belongsTo(configurationModel)) {
                    // Matches are looked up under a newly created element, so they are found only
                    // if it equals the element they were added under; a lookup with no hits adds
                    // nothing.
                    for (Match matchPoint : getMatches(createElement(match)))
                        results.add(matchPoint);
                }
            }
        }
        return results.toArray(new Match[results.size()]);
    }

    /**
     * Creates the result element for a core match; subclasses may override.
     *
     * @param resultNode
     * @return element for tree or table model
     */
    protected ConfigSearchEditMatch createElement(CoreMatch resultNode) {
        // A subclass can return its own element type, which collectMatches then uses as the lookup
        // key.
        return new ConfigSearchEditMatch(resultNode);
    }

    @Override
    public ISearchQuery getQuery() {
        return getSearchQuery();
    }
}
