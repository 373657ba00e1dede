package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;

import com.ralletix.core.ConfigElement;

/**
 * Region that also remembers the configuration item it covers, so that the item can be styled directly.
 */
class HighlightRegion implements IRegion {

    private final IRegion region;
    private final ConfigElement item;

    /**
     * Constructs a highlight region to store the visible document region and the configuration item used as the
     * source for styling.
     * 
     * @param selection configuration item covered by the region
     * @param visible document region
     */
    HighlightRegion(ConfigElement selection, IRegion visible) {
        this.item = selection;
        this.region = visible;
    }

    /** @see org.eclipse.jface.text.IRegion#getOffset() */
    @Override
    public int getOffset() {
        // Offset and length come only from the visible region, never from the item.
        return region.getOffset();
    }

    /** @see org.eclipse.jface.text.IRegion#getLength() */
    @Override
    public int getLength() {
        return region.getLength();
    }

    /**
     * Returns the configuration item used as the source for styling.
     * 
     * @return styled configuration element
     */
    public ConfigElement getItem() {
        // May be null when the section refresh found no section.
        return item;
    }
}
