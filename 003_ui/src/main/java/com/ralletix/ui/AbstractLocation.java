package com.ralletix.ui;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.LogUtil;
import com.ralletix.core.TextLocation;
import org.eclipse.jface.text.BadLocationException;
import org.slf4j.Logger;

/**
 * A location in a {@link ConfigurationDocument}.
 *
 * It is defined by a document and an offset in that document.
 */
public abstract class AbstractLocation implements TextLocation {

    /**
     * Return the document this location belongs to.
     *
     * @return The document this location belongs to
     */
    protected abstract ConfigurationDocument getDocument();

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int getOffset();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLine() {
        try {
            return computeLine();
        }
        catch (BadLocationException e) {
            LogUtil.logError(getLogger(), e, "Bad location at offset {}: {}", new Object[] {getOffset(), ExceptionFormatter.format(e)});
            // A bad offset is logged and reported as -1 instead of thrown, so callers must treat
            // -1 as unknown.
            return -1;
        }
    }

    /**
     * Compute the (1-based) line of this location.
     *
     * @return the line
     * @exception BadLocationException
     *                   if the offset is invalid in the underlying document
     */
    private int computeLine() throws BadLocationException {
        // The document line index is 0-based, so one is added; an offset on the first line gives
        // line 1.
        return getDocument().getLineOfOffset(getOffset()) + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int computeColumn() {
        try {
            // The line start offset is found by undoing the +1 of computeLine(); an offset of 17
            // on a line starting at 12 gives column 6, columns being 1-based.
            return getOffset() - getDocument().getLineOffset(computeLine() - 1) + 1;
        }
        catch (BadLocationException e) {
            LogUtil.logError(getLogger(), e, "Bad location at offset {}: {}", new Object[] {getOffset(), ExceptionFormatter.format(e)});
            return -1;
        }
    }



    /**
     * Convert this location to an inout option.
     *
     * @param ce          The element the option is created for
     * @return The created option
     */
    public ConfigurationOption toIo(final ConfigElement ce) {
        return LocationFactory.create(this, ce);
    }

    /**
     * @return This location, used as a source
     */
    public ConfigurationLocation asSource() {
        return this;
    }

    /**
     * @return This location, used as a target
     */
    public ConfigurationLocation asTarget() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigElement accept(final ConfigurationModel model) {
        return model.getElement(this);
    }

    /**
     * @return The label of this location
     */
    public String getLabel() {
        return describe();
    }

    /**
     * @return The (empty) description of this location
     */
    public String getDescription() {
        return "";
    }

    /**
     * Build a text of the form "(line,column)", flagged when deleted.
     *
     * @return The text describing this location
     */
    public String describe() {
        // getLine() and computeColumn() each resolve the line separately, so a bad offset logs two
        // errors and yields "(-1,-1)".
        return '(' + Integer.toString(getLine()) + "," + computeColumn() + (isDeleted() ? " - deleted" : "") + ')';
    }

    /**
     * @return The name of the icon of this location
     */
    public String getIconName() {
        return "GREEN_DOT";
    }

    /**
     * Resolve the given element; it is returned as is.
     *
     * @param resolve     The element to resolve
     * @return The given element
     */
    public ConfigurationAction resolve(final ConfigElement resolve) {
        return resolve;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return describe();
    }

    /**
     * @return The logger of the document for this class
     */
    protected Logger getLogger() {
        // The logger depends on the document, so a location must have a document before anything
        // that logs is called.
        return getDocument().getLogger(getClass());
    }

}
