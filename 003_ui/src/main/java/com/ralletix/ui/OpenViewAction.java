/*
 * Opens the pane's current command in a new view, docked or detached as fixed at construction; the
 * constructor also sets the label and the shared "GO" image.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

class OpenViewAction extends Action
{
    private final boolean detached;
    private RouterCommandViewerPane pane;

    OpenViewAction(RouterCommandViewerPane pane, boolean detached)
    {
        super();
        this.pane = pane;
        this.detached = detached;
        setText(detached
                    ? "Show in &detached view"
                    : ViewMessages.RouterCommandViewerPane_ShowInOwnView);
        setImageDescriptor(RalletixUi.getDefault().getImageRegistry()
                                   .getDescriptor("GO"));
        pane.update();
    }

    @Override
    public void run()
    {
        pane.openView(detached);
    }
}
