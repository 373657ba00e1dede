/*
 * Refresh job posted by ConfigurationPartContentProvider.refreshViewer. It checks again at run
 * time whether the control is disposed, then refreshes each given item, or the whole viewer when
 * none are given. The viewer must be a StructuredViewer.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

class ViewerRefreshTask implements Runnable {

    private final Control control;
    private final Object[] items;
    private final Viewer viewer;

    ViewerRefreshTask(final Control control, final Object[] items, final Viewer v) {
        this.control = control;
        this.items = items;
        this.viewer = v;
    }

    @Override
    public void run() {
        if (!control.isDisposed()) {
            if (items.length > 0) {
                for (Object item : items) {
                    ((StructuredViewer)viewer).refresh(item);
                }
            } else {
                ((StructuredViewer)viewer).refresh();
            }
        }
    }
}
