package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Shell dispose listener for removing keystroke listeners
 * 
 */
class ShellDisposeListener implements DisposeListener {

    /**
     * Never assigned in the constructor, so it stays null.
     */
    private HintPopup cs;
    /**
     * Shell associated with the listener
     */
    private final Shell shell;

    /**
     * Event listener for filtering key strokes
     */
    private final Listener filter;

    /**
     * Constructor
     * 
     * @param shell
     *            Shell associated with the listener
     * @param filter
     *            Event listener for filtering key strokes
     */
    ShellDisposeListener(HintPopup cs, final Shell shell, final Listener filter) {
        // Removes the display-wide key filter on disposal so it does not keep handling keys after
        // the shell is gone.
        super();
        this.shell = shell;
        this.filter = filter;
    }

    @Override
    public void widgetDisposed(final DisposeEvent e) {
        final Display display = this.shell.getDisplay();
        // Filters are registered on the Display, not the shell, so they must be removed there.
        display.removeFilter(SWT.KeyDown, this.filter);
    }
}
