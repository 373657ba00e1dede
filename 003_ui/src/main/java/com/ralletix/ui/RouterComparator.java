/*
 * Orders search matches by comparing their parts with the results page's element comparator, so
 * the page decides the order. Pairs that are not both CoreMatch objects fall back to the default
 * ViewerComparator ordering.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.ralletix.core.CoreMatch;

class RouterComparator
extends ViewerComparator
{
    private AbstractResultsPage resultsPage;

    private RouterComparator(AbstractResultsPage resultsPage, byte unused) {
        super();
        // The page is kept so its element comparator can be reached at compare time.
        this.resultsPage = resultsPage;
    }

    RouterComparator(AbstractResultsPage resultsPage) {
        this(resultsPage, (byte) 0);
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof CoreMatch && e2 instanceof CoreMatch) {
            CoreMatch m1 = (CoreMatch)e1;
            CoreMatch m2 = (CoreMatch)e2;
            return resultsPage.getElementComparator().compare(
                    m1.getPart(), m2.getPart());
        }
        return super.compare(viewer, e1, e2);
    }
}
