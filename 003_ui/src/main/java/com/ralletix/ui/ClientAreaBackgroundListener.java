/*
 * On each resize, keeps the viewer's background image matched to the container's client-area
 * height, and builds a new image only when that height has changed.
 */
package com.ralletix.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ClientAreaBackgroundListener implements Listener {

    private NotificationViewer owner;

    ClientAreaBackgroundListener(NotificationViewer owner) {
        this.owner = owner;
    }

    public void handleEvent(Event e) {
        int height = owner.container.getClientArea().height;
        if (owner.backgroundImage == null 
                || owner.backgroundImage.getBounds().height != height) {
            Image image = owner.createBackgroundImage(height, e.display);
            owner.container.setBackgroundImage(image);
            // The new image is installed before the old one is disposed, so the container never
            // holds a disposed image.
            if (owner.backgroundImage != null) {
                owner.backgroundImage.dispose();
            }
            owner.backgroundImage = image;
        }
    }

}
