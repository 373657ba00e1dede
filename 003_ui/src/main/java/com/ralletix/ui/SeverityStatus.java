package com.ralletix.ui;

import org.eclipse.core.runtime.MultiStatus;

/**
 * A MultiStatus whose severity is fixed at creation instead of being derived from its children.
 */
public class SeverityStatus extends MultiStatus {
    //~--- fields ----------------------------------------------------------------------------------------------------------

    /** The severity. */
    private final int severity;

    //~--- constructors ----------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new severity status.
     *
     * @param severity the severity
     * @param pluginId the plugin id
     * @param message the message
     * @param exception the exception
     */
    public SeverityStatus( final int    severity,
                           final String pluginId,
                           final String message,
                           final Throwable exception ) {
        // The code is always 0; the real severity is stored separately.
        super(    pluginId, 0, message, exception );
        this.severity = severity;
    }

    //~--- methods ---------------------------------------------------------------------------------------------------------

    /**
     * Gets severity defined at creation time.
     *
     * @return severity
     */
    public int getSeverity() {
        // Overrides MultiStatus, so children added later never raise this value.
        return severity;
    }
}
