/*
 * Resource-bundle action that must be given a compare side and that remembers the key prefix it
 * was initialized with; subclasses read both, and the package can swap the side later.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ResourceAction;

public class ComparePointAction extends ResourceAction
{
   private CompareSide selectedComparePoint;
   private String      prefix;
   
   protected ComparePointAction(ResourceBundle resourceBundle, String prefix, CompareSide selectedPoint)
   {
      super(resourceBundle,prefix);
      
      if (selectedPoint==null) throw new NullPointerException(String.format("%s: missing selectedComparePoint",getClass().getSimpleName()));
      this.selectedComparePoint = selectedPoint;
   }
   
   protected void initialize(ResourceBundle bundle, String prefix)
   {
      // This runs from the ResourceAction constructor, before this class's constructor body, so
      // prefix is set early and survives; selectedComparePoint is still null at this point.
      this.prefix = prefix;
      super.initialize(bundle,prefix);
   }
   
   protected CompareSide getSelectedComparePoint() { return selectedComparePoint; }
   final void setSelectedComparePoint(CompareSide selectedComparePoint) { this.selectedComparePoint = selectedComparePoint; }
   
   final String getPrefix() { return prefix; }
}
