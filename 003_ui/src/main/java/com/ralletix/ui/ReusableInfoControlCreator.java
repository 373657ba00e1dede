/*
 * Builds hover popups through the host's createPresenter and points each one it returns at the
 * host's sizeCache. As a result, every popup shares the host's record of which rows were expanded.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.widgets.Shell;

class ReusableInfoControlCreator extends AbstractReusableInformationControlCreator {
    private AbstractInformationPopup host;

    ReusableInfoControlCreator( final AbstractInformationPopup host1 ) {
        host = host1;
    }

    public IInformationControl createInformationControl( final Shell parent ) {
        // The superclass may hand back a reused control, so the cast assumes createPresenter
        // always builds an AbstractInformationPopup.
        final AbstractInformationPopup presenter = (AbstractInformationPopup) super.createInformationControl( parent );
        AbstractInformationPopup.log.debug( "createInformationControl: {}", host.sizeCache );
        // Done for reused controls too, so whichever control is returned shares the host's map.
        presenter.sizeCache = host.sizeCache;
        return presenter;
    }

    protected IInformationControl doCreateInformationControl( final Shell parent ) {
        return host.createPresenter( parent );
    }
}
