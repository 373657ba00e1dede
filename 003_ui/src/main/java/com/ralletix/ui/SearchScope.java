/*
 * Maps each scope constant of the Eclipse search page container to an enum value, and back again.
 */
package com.ralletix.ui;

import org.eclipse.search.ui.ISearchPageContainer;

public enum SearchScope
{
   WORKSPACE(ISearchPageContainer.WORKSPACE_SCOPE),
   SELECTION(ISearchPageContainer.SELECTION_SCOPE),
   WORKING_SET(ISearchPageContainer.WORKING_SET_SCOPE),
   PROJECTS(ISearchPageContainer.SELECTED_PROJECTS_SCOPE);
   
   private final int scopeValue;
   
   private SearchScope(int scopeValue)
   {
      this.scopeValue = scopeValue;
   }
   
   public final int getSearchContainerScope() { return scopeValue; }
   
   /**
    * Scans all four values in a linear pass. An int that matches no container constant throws
    * instead of yielding null, so callers need no null check.
    */
   public static SearchScope forSearchContainerScope(int scope)
   {
      for (SearchScope candidate : values())
      {
         if (candidate.getSearchContainerScope() == scope) return candidate;
      }
      throw new IllegalArgumentException(String.format("Unknown search container scope: %d",scope));
   }
}
