/*
 * Expands the PopupRow it was built with when its "More..." link is selected.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoreLinkListener extends SelectionAdapter {
    private PopupRow group;

    MoreLinkListener( final PopupRow group1 ) {
        group = group1;
    }

    public void widgetSelected( final SelectionEvent e ) {
        group.setExpanded( true );
    }
}
