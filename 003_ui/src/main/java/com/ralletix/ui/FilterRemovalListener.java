/*
 * Removes a display-wide key-down filter once its composite is disposed, so that filter no longer
 * receives key events after the widget is gone.
 */
package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Filter-removal listener.
 *
 */
class FilterRemovalListener implements DisposeListener
{
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Composite with filter. */
    private final Composite composite;

    /** Listener to remove. */
    private final Listener listener;


    /** Constructor init. */
    FilterRemovalListener(QuickInsertDialog owner,
        final Composite composite, final Listener listener)
    {
        this.composite = composite;
        this.listener = listener;
    }


    /** {@inheritDoc} */
    public void widgetDisposed(DisposeEvent event)
    {
        // The listener must be the same instance that was registered with addFilter.
        composite.getDisplay().removeFilter(SWT.KeyDown, listener);
    }
}
