package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IPositionUpdater;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.AnnotatedSection;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogUtil;
import com.ralletix.core.OffsetLocation;

/**
 * Instances of this class are used to track a {@link ConfigurationModel}
 * as a {@link ConfigurationDocument} is changed so that the offset-based
 * locations in the model follow the text.
 *
 */
class ConfigurationPositionUpdater implements IPositionUpdater {

    // logger for this class
    private final Logger logger;

    /*
     * Document backing the model whose positions are being updated
     */
    private final ConfigurationDocument document;

    /*
     * Underlying hierarchical configuration model;
     */
    private final ConfigurationModel location;

    //-------------------------------------------------
    // State variables valid only during update
    /*
     * Starting offset of the update
     */
    private int offset;

    /*
     * Starting line number of the update, one-based
     */
    private int line;

    /*
     * End offset of the update
     */
    private int end;

    /*
     * Numeric change in the length of the document caused by the update
     */
    private int lengthDelta;

    /**
     * Constructor
     * @param document ConfigurationDocument
     */
    ConfigurationPositionUpdater(ConfigurationDocument document) {
        if(document == null)	throw new NullPointerException(getClass().getSimpleName() + ": missing document"); //$NON-NLS-1$
        this.document = document;
        // create location-specific logger
        this.logger = new LogContext(LoggerFactory.getLogger(getClass()), MarkerUtil.documentMarker(document));
        this.location = document.getDocumentModel();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.IPositionUpdater#update(org.eclipse.jface.text.DocumentEvent)
     */
    @Override
    public void update(DocumentEvent event) {
        offset = event.getOffset();
        try {
            // Line numbers are one-based here, so a change at offset 0 gives line 1; if the offset
            // cannot be mapped, line 1 is used as a fallback.
            line = document.getLineOfOffset(offset) + 1;	// IDocument is zero-based
        } catch (BadLocationException ex) {
            LogUtil.logError(logger, ex);
            line = 1;
        }
        end = offset + event.getLength();
        // Inserted length minus replaced length; replacing 3 characters with "hello" gives +2, and
        // deleting 3 characters gives -3.
        lengthDelta = (event.getText() != null ?  event.getText().length() : 0) - event.getLength();
        updateLocations((AnnotatedSection)location, /*special=*/false);
    }

    /**
     * Method to update location of a position
     */
    private void updateLocations(ConfigElement part, boolean special) {
        List<ConfigElement> children = part.getChildren();
        int size = children.size();

        int first = 0;
        // Find the first position to update
        if(special || isAtOrAfter(part.getStartLocation())) {
            // we are at or past the start of the change - we'll have to check
            // all children
            special = true;
            shiftLocation(part.getStartLocation());
        } else {
            // The start is before the change - consider finding children that we
            // can quickly reject by endLocation
            // Short-circuit searching for the first child if this is a leaf
            if (size > 0) {
                // binary search for first applicable child
                int low = 0;
                int high = size - 1;
                // Finds the first child whose end is at or after the change, because earlier
                // children end before it and cannot move. The loop never tests
                // children.get(size-1), so that child is chosen whenever no earlier child
                // qualifies.
                while(low < high) {
                    int mid = (low + high )/2;
                    if(isAtOrAfter(children.get(mid).getEndLocation())) {
                        high = mid;
                    } else {
                        // With high = low + 1, mid equals low, so the loop stops and high is taken
                        // as the first child.
                        if(mid <= low) {
                            break;	// prevent infinite loop
                        }
                        low = mid;
                    }
                }
                first = high;
            }
        }
        // update the children from the first affected one on
        for(int i = first; i < size; i++) {
            updateLocations(children.get(i), special);
        }
        // now update end location
        shiftLocation(part.getEndLocation());
    }

    /*
     *  Check whether a location is >=  to the current change location
     */
    private boolean isAtOrAfter(ConfigurationLocation loc) {
        // Offset-based locations are compared by offset, and other locations are compared by the
        // line where the change starts.
        if(loc.isOffsetBased()) {
            return((OffsetLocation)loc).getOffset() >= offset;
        }
        return loc.getLine() >= line;
    }

    /*
     * Update one offset-based location
     */
    private void shiftLocation(ConfigurationLocation location) {
        if(!location.isOffsetBased()) return;
        OffsetPosition dl = (OffsetPosition)location;
        int dloffset = dl.getOffset();
        // A location exactly at the change offset stays where it is, so text typed there is placed
        // after it.
        if(dloffset <= offset)	return; // location is not affected
        // For a change at offset 10 that replaces 4 characters, so end is 14, with delta +2: a
        // location at 14 moves to 16, and a location at 12 is marked deleted.
        if(dloffset >= end) {
            // offset needs to be shifted
            // offset of exactly end will just get shifted
            dl.shiftOffset(lengthDelta);
        } else {
            // location is inside the deleted section
            // delete, but let this be fixed next time the parser is run
            dl.markDeleted();
        }
    }

    @SuppressWarnings("unused")
    private IllegalStateException createNotFoundException(ConfigurationLocation loc) {
        String result;
        try {
            ConfigElement part = loc.resolve(location);
            result = part.toString();
        } catch (Exception ex) {
            LogUtil.logError(logger, ex);
            result = ExceptionFormatter.format(ex);
        }
        return new IllegalStateException(String.format("ConfigurationDocumentLocation not found at %s: %s", loc, result)); //$NON-NLS-1$
    }

}
