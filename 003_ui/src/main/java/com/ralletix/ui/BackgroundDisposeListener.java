/*
 * Frees the viewer's background image when the notification container is disposed, because SWT
 * images must be released explicitly.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class BackgroundDisposeListener implements DisposeListener {

    private NotificationViewer owner;

    BackgroundDisposeListener(NotificationViewer owner) {
        this.owner = owner;
    }

    public void widgetDisposed(DisposeEvent e) {
        if (owner.backgroundImage != null) {
            owner.backgroundImage.dispose();
        }
    }
}
