/*
 * A projection viewer that stops collapsed regions from being expanded while a cut runs:
 * doOperation raises a flag around the inherited cut, and exposeModelRange refuses every request
 * while the flag is set. All other operations pass straight through.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

public class SuppressingProjectionViewer extends ProjectionViewer {
    
    private boolean suppressRangeExposure = false;
    
    public SuppressingProjectionViewer(Composite parent, IVerticalRuler ruler,
            IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
            int styles) {
        super(parent, ruler, overviewRuler, showAnnotationsOverview, styles);
    }

    public void doOperation(int operation) {
        switch (operation) {
        case ITextOperationTarget.CUT:
            // The finally block clears the flag even if the cut throws; otherwise every later
            // expose request would be refused.
            try {
                suppressRangeExposure = true;
                super.doOperation(operation);
            } finally {
                suppressRangeExposure = false;
            }
            return;
        default:
            break;
        }
        super.doOperation(operation);
    }

    /**
     * Returns false without exposing anything during a cut, and defers to the inherited behaviour
     * at all other times.
     */
    public boolean exposeModelRange(IRegion modelRange) {
        if (suppressRangeExposure) {
            return false; // do not expose any kind of model range
        }
        return super.exposeModelRange(modelRange);
    }

}
