package com.ralletix.ui;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Viewer creator that returns the custom {@link ProtectedDiffTreeViewer}.
 */
public class DiffViewerCreator implements IViewerCreator {

    /**
     * Returns a new {@link ProtectedDiffTreeViewer} associated with the given composite and configuration model.
     * 
     * @see IViewerCreator#createViewer(Composite, CompareConfiguration)
     * @param parent associated parent widget
     * @param config associated configuration model
     * @return configured viewer
     */
    public Viewer createViewer(Composite parent, CompareConfiguration config) {
        // A new viewer is made on each call, and each one adds its own toggle to the tool bar.
        return new ProtectedDiffTreeViewer(parent, config);
    }
}
