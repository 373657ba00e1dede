/*
 * Base content provider for search result viewers. It holds the owning page and the current search
 * result, which is replaced whenever the viewer's input changes, and leaves incremental updates
 * and clearing to subclasses.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

public abstract class SearchResultContentProvider implements IStructuredContentProvider
{
   protected final Object[] emptyElements = new Object[0];
   private BaseSearchViewPage viewPage;
   private AbstractTextSearchResult searchResult;
   
   
   protected SearchResultContentProvider(BaseSearchViewPage searchViewPage)
   {
      this.viewPage = searchViewPage;
   }
   
   // org.eclipse.jface.viewers.IStructuredContentProvider
   @Override
   public void dispose() { }
   
   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      // The cast assumes the viewer input is a text search result or null; any other input type
      // throws ClassCastException here.
      setSearchResult((AbstractTextSearchResult) newInput);
   }
   
   protected void setSearchResult(AbstractTextSearchResult result) { this.searchResult = result; }
   
   public abstract void elementsChanged(Object[] updatedElements);
   
   public abstract void clear();
   
   protected BaseSearchViewPage getViewPage() { return viewPage; }
   protected AbstractTextSearchResult getSearchResult() { return searchResult; }
}
