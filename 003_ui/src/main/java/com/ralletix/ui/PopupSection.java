package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * A named group of controls whose visibility is toggled together through their GridData exclude
 * flags.
 */
public class PopupSection {
    private final String title;
    private Link link;
    private final List<Control> controls;
    private final List<GridData> layoutDatas;
    private AbstractInformationPopup host;

    /**
     * @param host1
     * @param title1 title for the link.
     */
    public PopupSection( final AbstractInformationPopup host1, final String title1 ) {
        controls = new ArrayList<>();
        layoutDatas = new ArrayList<>();

        // The title is required because PopupRow appends "..." to it when it builds the More link.
        if ( title1 == null ) throw new NullPointerException( getClass().getSimpleName() + ": missing title" );
        title = title1;
    }

    /**
     * Adds a control that is controlled by the section.
     *
     * @param control
     * @param layoutData
     */
    public void addControl( final Control control, GridData layoutData ) {
        controls.add( control );

        // A control with no layout data gets a fresh GridData, which is also set on the control,
        // so setVisible has a flag to flip. Layout data that is passed in is only recorded, not
        // set on the control.
        if ( layoutData == null ) {
            layoutData = new GridData();
            control.setLayoutData( layoutData );
        }
        layoutDatas.add( layoutData );
    }

    /**
     * @return title for the link that is used for visual representation of the section.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return link associated with the section (could be <code>null</code>).
     */
    public Link getLink() {
        return link;
    }

    /**
     * Sets the link.
     *
     * @param l
     *            - link corresponding to the section.
     */
    protected void setLink( final Link l ) {
        this.link = l;
    }

    /**
     * Sets the visibility of the section's controls.
     *
     * @param show
     *            - show if true, hide if false.
     */
    public void setVisible( final boolean show ) {
        // Only the exclude flag changes, and the parent must be laid out again before the change
        // shows; PopupRow.setExpanded does that.
        for ( final Iterator iterator = layoutDatas.iterator(); iterator.hasNext(); ) {
            final GridData layoutData = (GridData) iterator.next();
            layoutData.exclude = !show;
        }
    }
}
