/*
 * Closes an information popup and then runs a given action when the primary mouse button is
 * released over the control.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DisposingMouseListener extends MouseAdapter {
    private AbstractInformationPopup host;

    private final Runnable action;

    DisposingMouseListener( final AbstractInformationPopup host1, final Runnable action1 ) {
        host = host1;
        action = action1;
    }

    /**
     * Takes down the popup and runs the action
     */
    public void mouseUp( final MouseEvent e ) {
        // Other buttons are ignored; the popup is disposed before the action runs.
        if ( e.button == 1 ) {
            host.dispose();
            action.run();
        }
    }
}
