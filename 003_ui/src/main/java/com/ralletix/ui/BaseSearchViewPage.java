/*
 * Base for Eclipse text search pages that re-declares the viewer accessor so other classes in this
 * package, such as the content providers here, can drive the viewer.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;

public abstract class BaseSearchViewPage extends AbstractTextSearchViewPage
{
   
   protected BaseSearchViewPage()
   {
      super();
   }
   
   protected BaseSearchViewPage(int supportedLayouts)
   {
      super(supportedLayouts);
   }
   
   // Just providing access to a protected method
   protected StructuredViewer getViewer()
   {
      return super.getViewer();
   }
}
