/*
 * Tree content provider for search results, backed by a MatchIndex that is rebuilt from the search
 * result whenever input is set. The result's children are the index keys, a PartAdapter's children
 * are its indexed nodes, and a MatchNode's children are its collapsed children. On change
 * notifications each element is added to or removed from the index, and only the affected parent
 * is refreshed. A full refresh is used when the index returns no node or an empty change list asks
 * for a rebuild.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider showing search results as a tree
 */
public class TreeContentProvider
extends SearchResultContentProvider
implements ITreeContentProvider
{
    private final static Logger logger = LoggerFactory.getLogger(TreeContentProvider.class);
    /**
     * Recorded in inputChanged and used for refreshes; it must be a StructuredViewer for the
     * targeted refresh to work.
     */
    private Viewer viewer;
    private MatchIndex matchIndex;

    TreeContentProvider(BaseSearchViewPage page) {
        super(page);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        Object[] elements = getChildren(inputElement);
        Integer elementLimit = getViewPage().getElementLimit();
        // Roots are truncated only when the limit is positive and smaller than the count, so a
        // limit of 50 with 120 roots shows the first 50, and a null or zero limit shows all of
        // them.
        if (elementLimit != null && elementLimit > 0 && elementLimit < elements.length) {
            // Truncate for display
            Object[] limitedResults = new Object[elementLimit];
            System.arraycopy(elements, 0, limitedResults, 0, elementLimit);
            elements = limitedResults;
        }
        return elements;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // With no input there is no index, so every element reports no children.
        if (matchIndex == null)
            return null;
        // Reads are done while holding the index's monitor.
        synchronized(matchIndex) {
            if (parentElement instanceof TextSearchResult)
                return matchIndex.getMatchKeys().toArray();
            if (parentElement instanceof PartAdapter)
                return matchIndex.getNodes((PartAdapter)parentElement).toArray();
            if (parentElement instanceof MatchNode)
                return ((MatchNode)parentElement).getCollapsedChildren().toArray();
        }
        return null;
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof MatchNode) {
            MatchNode resultNode = (MatchNode)element;
            MatchNode parent = resultNode.getParent();
            if (parent != null) {
                // For a parent on a root part, the PartAdapter the index returns for that part's
                // source is used instead, when it returns one.
                if (parent.getPart().isRoot() && matchIndex != null) {
                    // Prefer the indexed part for the parent's source, if any
                    PartAdapter collapsedParent = matchIndex.ceilingMatch(parent.getPart().getSource());
                    if (collapsedParent != null)
                        return collapsedParent;
                }
                return parent;
            }
        }
        else if (element instanceof PartAdapter) {
            // PartAdapters are the top level, so their parent is the search result itself.
            return getTextResult(); // The root element
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        Object[] children = getChildren(element);
        // Goes through getChildren, so a null array counts as having no children.
        if (children != null && children.length > 0)
            return true;
        return false;
    }

    @Override
    public void elementsChanged(Object[] updatedElements) {
        boolean refreshAll = false;
        if (matchIndex != null) {
            for (Object modified : updatedElements) {
                Object focusNode = null;
                // An element that still has matches is added to the index, otherwise it is
                // removed; every element is cast to ConfigSearchEditMatch.
                if (getTextResult().getMatchCount(modified) > 0) {
                    focusNode = matchIndex.addMatch((ConfigSearchEditMatch)modified);
                }
                else {
                    focusNode = matchIndex.removeMatch((ConfigSearchEditMatch)modified);
                }
                // A returned node limits the refresh to its parent, while a null return marks the
                // whole tree for refresh.
                if (focusNode != null) {
                    logger.debug("Refresh search result={}, from={}", focusNode, modified);
                    // We refresh the parent, instead of the specific child node
                    ((StructuredViewer)viewer).refresh(getParent(focusNode));
                }
                else {
                    refreshAll = true;
                }
            }
            // An empty array means the whole result changed, so the index is rebuilt from scratch.
            if (updatedElements.length == 0) {
                // Refresh of everything
                populateIndex();
                refreshAll = true;
            }
        }
        // At most one full refresh is done per call however many elements asked for it, and
        // nothing is refreshed while no index exists.
        if (refreshAll)
            viewer.refresh();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        super.inputChanged(viewer, oldInput, newInput);
        this.viewer = viewer;
        // New input rebuilds the index; null input drops it, so getChildren then returns null.
        if (newInput != null)
            populateIndex();
        else
            matchIndex = null;
    }

    private void populateIndex() {
        // Replaces the old index instead of clearing it, then adds every element currently in the
        // result.
        matchIndex = new MatchIndex();
        for (Object element : getTextResult().getElements()) {
            matchIndex.addMatch((ConfigSearchEditMatch)element);
        }
    }

    protected TextSearchResult getTextResult() {
        return (TextSearchResult)super.getSearchResult();
    }

    @Override
    public void clear() {
        // Empties the index without refreshing the viewer.
        if (matchIndex != null)
            matchIndex.clear();
    }

    /** Return the search resultset */
    @Override
    protected AbstractTextSearchResult getSearchResult() {
        return getTextResult();
    }
}
