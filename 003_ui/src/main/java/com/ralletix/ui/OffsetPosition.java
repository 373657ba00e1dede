package com.ralletix.ui;

/**
 * Implementation of a {@link com.ralletix.core.TextLocation} based on an offset
 * in a {@link ConfigurationDocument}. The offset is shifted as edits on the
 * document alter the line/column position of the location.
 * <p/>
 * Once this location is marked as deleted (because the configuration
 * line was deleted), it cannot be resurrected.
 */
public class OffsetPosition extends AbstractLocation {

    /** The document that this position (location) is based in. */
    private final ConfigurationDocument document;

    /** The offset associated with this position (location). */
    private int offset;

    /** The flag to indicate whether or not the associated config line has been deleted. */
    private boolean deleted = false;

    /**
     * Create an instance of this class.
     *
     * @param document    The document in which the location is found
     * @param offset      The offset of the location
     */
    public OffsetPosition(ConfigurationDocument document, int offset) {
        this.document = document;
        // The offset is kept as given; nothing here checks it against the document length, so an
        // invalid offset surfaces later as -1 from getLine().
        this.offset = offset;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected ConfigurationDocument getDocument() {
        return document;
    }

    /**
     * {@inheritDoc} The offset returned is the one of the document position
     * this offset wraps.
     */
    @Override
    public int getOffset() {
        return offset;
    }

    /**
     * Shift the offset by the given delta.
     *
     * @param delta       The shift to apply to the offset
     */
    final void shiftOffset(final int delta) {
        // No bounds check is made, so a delta that moves the offset below zero or past the
        // document end makes getLine() and computeColumn() return -1.
        this.offset += delta;
    }

    /**
     * Check whether or not the associated configuration line has been deleted.
     *
     * @return True if the associated configuration line has been deleted,
     *         false otherwise.
     */
    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * Mark this location as having been deleted.  Note that it is not
     * possible to "resurrect" this position (setting it back to non-deleted)
     * so use this with care.
     */
    final void markDeleted() {
        // There is no reset path; once set, isDeleted() stays true for the life of this object,
        // and describe() appends " - deleted" from then on.
        this.deleted = true;
    }
}
