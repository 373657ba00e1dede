/*
 * Shows the close label while the pointer is over any widget this listener is attached to, and
 * hides it again when the pointer leaves.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Label;

class CloseButtonHoverListener extends MouseTrackAdapter {
    
    private final Label label;
    private NotificationViewer owner;

    CloseButtonHoverListener(NotificationViewer owner, Label label) {
        this.label = label;
    }

    public void mouseEnter(MouseEvent e) {
        label.setVisible(true);
    }

    public void mouseExit(MouseEvent e) {
        label.setVisible(false);
    }

}
