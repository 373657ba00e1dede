/*
 * On mouse release over the message link, opens the link's context menu if one has been set, so a
 * plain click also shows it.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MessageLinkMouseListener extends MouseAdapter {

    private NotificationViewer owner;

    MessageLinkMouseListener(NotificationViewer owner) {
        this.owner = owner;
    }

    public void mouseUp(MouseEvent e) {
        if (owner.messageLink.getMenu() != null) {
            owner.messageLink.getMenu().setVisible(true);
        }
    }

}
