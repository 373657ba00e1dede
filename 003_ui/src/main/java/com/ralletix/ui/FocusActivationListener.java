/*
 * Makes a pane its owner's active viewer whenever the pane's text control gains focus; the pane's
 * constructor registers it.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusActivationListener extends FocusAdapter
{
    private RouterCommandViewerPane pane;

    FocusActivationListener(RouterCommandViewerPane pane)
    {
        super();
        this.pane = pane;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        pane.owner.setActiveViewer(pane);
    }
}
