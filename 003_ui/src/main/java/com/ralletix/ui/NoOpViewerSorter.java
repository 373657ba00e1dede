/*
 * Ranks every pair of elements as equal, so sorting keeps the order in which the content provider
 * returned them.
 */
package com.ralletix.ui;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * No-op viewer sorter
 * 
 */
public class NoOpViewerSorter extends ViewerSorter {

    public NoOpViewerSorter() {
        super();
    }

    public NoOpViewerSorter(Collator aCollator) {
        super(aCollator);
    }

    @Override
    public int compare(Viewer aViewer, Object aE1, Object aE2) {
        return 0;
    }

}
