/*
 * Applies an IStatus to a StatusPanel: it sets the severity icon, clears the tooltip and shows the
 * status message with the Help link hidden. showDetails decides whether the Error Log link
 * appears.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;

class StatusUpdateRunnable implements Runnable {
    private final IStatus status;
    private StatusPanel panel;
    private final boolean showDetails;

    StatusUpdateRunnable(StatusPanel panel, IStatus status, boolean showDetails) {
        this.panel = panel;
        this.status = status;
        this.showDetails = showDetails;
    }

    @Override
    public void run() {
        // The parent is checked again because this may run later through asyncExec, after the
        // panel is disposed.
        if (panel.parent == null || panel.parent.isDisposed())
            return;
        panel.imageLabel.setImage(Severities.getStatusImage(status));
        panel.messageText.setToolTipText(null);
        panel.messageText.setText(status.getMessage() == null ? "" : status.getMessage());
        panel.showMessage(status.getMessage(), showDetails, false);
    }

}
