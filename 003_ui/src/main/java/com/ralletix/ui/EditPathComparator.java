/*
 * Orders search matches by the edit paths of their parts, using the results page's shared
 * MATCH_COMPARER. A pair that is not two CoreMatch objects falls back to the default
 * ViewerComparator ordering.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import com.ralletix.core.CoreMatch;

// Sorts matches by edit path
class EditPathComparator
extends ViewerComparator
{
    private AbstractResultsPage resultsPage;

    private EditPathComparator(AbstractResultsPage resultsPage, byte unused) {
    }

    EditPathComparator(AbstractResultsPage resultsPage) {
        this(resultsPage, (byte) 0);
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof CoreMatch && e2 instanceof CoreMatch) {
            CoreMatch m1 = (CoreMatch)e1;
            CoreMatch m2 = (CoreMatch)e2;
            return AbstractResultsPage.MATCH_COMPARER.compareEditPaths(
                    m1.getPart(), m2.getPart());
        }
        // The fallback is also taken when only one of the two elements is a CoreMatch.
        return super.compare(viewer, e1, e2);
    }
}
