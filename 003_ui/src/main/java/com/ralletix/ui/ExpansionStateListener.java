package com.ralletix.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;

/**
 * Reflow a scrolled composite when an expansion state changes.
 *
 */
class ExpansionStateListener extends ExpansionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * The composite to reflow.
    */
   private final Composite composite;

   /**
    * Construct the listener.
    * @param page the owning page
    * @param composite the composite to reflow
    */
   ExpansionStateListener(RouterDetailsSection page, Composite composite) {
      this.composite = composite;
   }

   /**
    * Note that a {@link ExpansionEvent} has occurred and reflow the
    * composite.
    */
   @Override
   public void expansionStateChanged(ExpansionEvent e) {
      // Reflowing the scrolled composite recomputes its size so the scroll bars match the new
      // content after a section expands or collapses. The page is never stored.
      ScrollLayouts.reflowScrolled(composite);
   }
}
