package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Compares the first side given to the superclass against a fixed second side.
 */
public class ComparePointContent extends AbstractCompareAction {
    //~--- fields ----------------------------------------------------------------------------------------------------------

    private final CompareSide secondComparePoint;

    //~--- constructors ----------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new compare point content.
     *
     * @param bundle        the bundle
     * @param prefix        the prefix
     * @param comparePoint1 the first compare point
     * @param comparePoint2 the second compare point
     * @param page          the page
     */
    public ComparePointContent( final ResourceBundle bundle,
                                final String         prefix,
                                final CompareSide    comparePoint1,
                                final CompareSide    comparePoint2,
                                final IWorkbenchPage page ) {
        super( bundle, prefix, comparePoint1, page );

        if ( comparePoint2 == null ) {
            // The second side is checked after the superclass constructor runs, so a null second
            // side fails only after the first side has been passed up.
            throw new NullPointerException( this.getClass().getSimpleName() + ": missing secondComparePoint" );
        }

        secondComparePoint = comparePoint2;
    }

    //~--- methods ---------------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.ralletix.ui.AbstractCompareAction#getCompareTarget()
     */
    @Override
    protected CompareSide getCompareTarget() {
        // The target is always the second point given at construction.
        return secondComparePoint;
    }
}
