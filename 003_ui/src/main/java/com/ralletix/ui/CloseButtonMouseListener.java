/*
 * Hides the whole notification area when a mouse button is released over the close label this
 * listener is registered on.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CloseButtonMouseListener extends MouseAdapter {

    private NotificationViewer owner;

    CloseButtonMouseListener(NotificationViewer owner) {
        this.owner = owner;
    }

    public void mouseUp(MouseEvent e) {
        owner.setVisible(false);
    }
}
