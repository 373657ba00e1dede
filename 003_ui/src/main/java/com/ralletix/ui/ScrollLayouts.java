/*
 * Static helpers that find the nearest ScrolledComposite above a control and relayout it after its
 * content changed size, as PopupRow does after toggling sections.
 */
package com.ralletix.ui;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.forms.widgets.SizeCache;

public class ScrollLayouts {
    private ScrollLayouts() {
        // prevent instantiation
    }

    /** Looks up for ScrolledComposite among the parents. */
    public static ScrolledComposite findScrolledComposite( final Control control ) {
          // The search starts at the parent, so the control itself is never returned, and it ends
          // with null at the top of the tree.
          Control w = control.getParent();

          while ( !( w instanceof ScrolledComposite ) && w != null )
              w = w.getParent();

          if ( w instanceof ScrolledComposite ) return (ScrolledComposite) w;
          else return null;
        }

    /** Relayout scrolled composite after neighboring composite changed its size */
    public static void reflowScrolled( final Composite neighbor ) {
        // Three cases: with no scrolled ancestor only the neighbor is laid out, a
        // SharedScrolledComposite recomputes via reflow(true), and a plain ScrolledComposite
        // resizes its content.
        final ScrolledComposite scrolled = ScrollLayouts.findScrolledComposite( neighbor );
        if ( scrolled == null ) {
            neighbor.layout();
            return;
        }

        if ( scrolled instanceof SharedScrolledComposite ) {
          final SharedScrolledComposite shared = (SharedScrolledComposite) scrolled;
          shared.reflow( true );
          return;
        }

        final Control content = scrolled.getContent();
        if ( content != null ) {
            final SizeCache cache = new SizeCache( content );
            // -1 for both hints means SWT.DEFAULT, giving the content's preferred size.
            final org.eclipse.swt.graphics.Point newSize = cache.computeSize( -1, -1 );
            content.setSize( newSize );

            scrolled.layout( true, true );
            return;
        }

        // Reached when the scrolled composite has no content.
        neighbor.layout();
      }//reflowScrolled

}//ScrollLayouts
