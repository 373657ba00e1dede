package com.ralletix.ui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * listener that on link widget selection takes down the popup and executes code specified for this
 * particular link.
 */
class DisposingSelectionListener extends SelectionAdapter {
    private AbstractInformationPopup host;
    private final Map actions;
    private final Runnable defaultAction;

    DisposingSelectionListener( final AbstractInformationPopup host1, final Map actions1, final Runnable defaultAction1 ) {
        host = host1;
        this.actions = actions1;
        defaultAction = defaultAction1;
    }

    /**
     * Takes down the popup and runs the action
     */
    public void widgetSelected( final SelectionEvent e ) {
        // decide which action to run depending on the link text
        Runnable a = (Runnable) actions.get( e.text );

        // Link texts with no entry in the map fall back to the default action, which must
        // therefore be non-null.
        if ( a == null ) a = defaultAction;

        // Dispose first so the action runs after the popup is gone, as in DisposingMouseListener.
        host.dispose();
        a.run();
    }
}
