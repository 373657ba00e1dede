/*
 * Lets every keyboard traversal on the notification container go ahead by setting the event's doit
 * flag to true.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseOwnerListener implements TraverseListener {
    private NotificationViewer owner;

    TraverseOwnerListener(NotificationViewer owner) {

    }

    public void keyTraversed(TraverseEvent e) {
        e.doit = true;
    }

}
