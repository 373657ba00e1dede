package com.ralletix.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Drop the wizard's connections if the container disappears.
 */
class WizardDisposeListener implements DisposeListener {
    /**
     * Create the listener.
     * 
     * @param wizard the wizard whose connections are dropped
     */
    WizardDisposeListener(SaveRoutersWizard wizard) {
        this.wizard = wizard;
    }

    /** The wizard. */
    private SaveRoutersWizard wizard;

    @Override
    public void widgetDisposed(DisposeEvent arg0) {
        // Drop the connection on each file.
        this.wizard.dropConnections();
    }
}
