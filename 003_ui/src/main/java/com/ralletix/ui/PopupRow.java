/*
 * Groups popup sections into a row whose tail, from a chosen index on, can collapse behind a
 * "More..." link. Sections are added first, then initGroup adds the link and restores the last
 * state from the host's sizeCache. That cache is keyed by a groupId drawn from the host's
 * resetCount. setExpanded swaps the link against the tail sections, relayouts the composite and
 * its scrolled parent, and records the new state.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PopupRow {
    private final Composite composite;
    private final List<PopupSection> groups;
    private final int groupId;
    private PopupSection moreLink;
    private int activeIndex;
    private AbstractInformationPopup host;

    /**
     * @param host1
     * @param composite
     */
    public PopupRow( final AbstractInformationPopup host1, final Composite composite ) {
      groups = new ArrayList<>();
      activeIndex = -1;
      host = host1;

      if ( composite == null ) throw new NullPointerException( getClass().getSimpleName() + ": missing composite" );

      this.composite = composite;
      // Pre-increment gives each row of one host a distinct id (first row 1, second 2); it is the
      // key into sizeCache.
      this.groupId = ++host1.resetCount;
    }

    /**
     * Assign section for this group
     */
    public void addGroup( final PopupSection section ) {
        groups.add( section );
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * Initialize collapsible group of sections starting from particular index.
     */
    public void initGroup( final int target ) {
        activeIndex = target;

        // A link is made only when at least two sections lie at or after target: with 4 sections,
        // target 2 gives 4 > 3 and a link, target 3 gives 4 > 4 and none.
        if ( groups.size() > target + 1 ) {
            // create link
            final PopupSection section = (PopupSection) groups.get( target );

            String title = section.getTitle();
            // The ellipsis is appended only if the title lacks one.
            if ( !title.contains( "..." ) ) title = title + "...";

            moreLink = host.addLinkRow( composite, null, "More...", title, null );
            moreLink.getLink().addSelectionListener( new MoreLinkListener( this ) );

            final Boolean even = (Boolean) host.sizeCache.get( groupId );
            // A stored state applies only when the host is focusable; with no entry the tail
            // starts collapsed.
            setExpanded( even != null ? even.booleanValue() && host.isFocusable() : false );
        }
    }//initGroup

    /**
     * Opens or closes the group.
     *
     * @param expand
     *            if true then opens this group, closes otherwise.
     */
    public void setExpanded( final boolean expand ) {
        // Without a link, or with index 0 or the initial -1, nothing is toggled or cached.
        if ( moreLink != null && activeIndex > 0 ) {
            if ( expand ) host.log.debug( "Show group: {}", groupId );
            else host.log.debug( "Hide group: {}", groupId );

            // The link shows exactly when the tail is hidden.
            moreLink.setVisible( !expand );

            for ( int i = activeIndex; i < groups.size(); i++ )
                ( (PopupSection) groups.get( i ) ).setVisible( expand );

            // PopupSection.setVisible only flips exclude flags, which take effect on this layout;
            // the reflow then resizes any scrolled parent.
            composite.layout( true );
            ScrollLayouts.reflowScrolled( composite );

            host.sizeCache.put( groupId, expand );
        }
    }
}//PopupRow
