package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Adds the key filter and shows the shortcut labels each time the shell is activated.
 */
class ShellActivationAdapter extends ShellAdapter {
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
     * @param cs The popup whose shortcut labels are shown
     * @param shell
     *            Shell associated with the listener
     * @param filter
     *            Event listener for filtering key strokes
     */
    ShellActivationAdapter(HintPopup cs,
            final Shell shell, final Listener filter) {
        super();
        this.cs = cs;
        this.shell = shell;
        this.filter = filter;
    }

    @Override
    public void shellActivated(final ShellEvent e) {
        final Display display = this.shell.getDisplay();
        // The filter is registered at most once, however often the shell is activated.
        display.removeFilter(SWT.KeyDown, this.filter);
        display.addFilter(SWT.KeyDown, this.filter);
        for (Label label : cs.shortcutLabels) {
          label.setVisible(true);
        }
    }
}
