/*
 * Problems view built on the workbench marker support and fed by the content generator whose id is
 * passed to the superclass.
 */
package com.ralletix.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class RouterProblemsView extends MarkerSupportView {
   public static final String ID = "com.ralletix.ui.views.RouterProblems";
   private Composite container;

   public RouterProblemsView() {
      super("com.ralletix.ui.views.RouterProblemsMarkerGenerator");
   }

   public void createPartControl(final Composite container1) {
      this.container = container1;
      super.createPartControl(container1);
   }

   public Tree getProblemsTree() {
      // Valid only after createPartControl, since container is null before then; a first child
      // that is not a Tree makes the cast fail.
      Tree tree = (Tree)this.container.getChildren()[0];
      return tree;
   }
}
