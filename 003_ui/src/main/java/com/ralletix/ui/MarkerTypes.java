package com.ralletix.ui;

/**
 * Marker types and marker attribute names.
 */
public interface MarkerTypes
{
    /** configuration problem marker type */
    public static final String CONFIGURATION_PROBLEM_TYPE = "com.ralletix.ui.configuration-problem";
    
    /** configuration bookmark marker */
    public static final String CONFIGURATION_BOOKMARK_TYPE = "com.ralletix.ui.configuration-bookmark";

    /** device marker type */
    public static final String DEVICE_MARKER_TYPE = "com.ralletix.ui.device-marker";
    
    /** device job type */
    public static final String DEVICE_JOB_TYPE = "com.ralletix.ui.device-job";

    /** device message type */
    public final static String DEVICE_MESSAGE_TYPE = "com.ralletix.ui.device-message";
    
    /** message identifier attribute */
    public static final String MESSAGE_ID_ATTRIBUTE = "message-id";

    /** full message attribute */
    public static final String FULL_MESSAGE_ATTRIBUTE = "full-message";
    
    /** marker message identifier attribute */
    public static final String MESSAGE_ID_MARKER_ATTRIBUTE = "message-id";

    /** name of the validation source that generated the marker */
    public static final String VALIDATION_SOURCE_ATTRIBUTE = "validation-source";

    /** schema path attribute */
    public static final String SCHEMA_PATH_ATTRIBUTE = "schema-path";

    /** help context identifier for the problem marker */
    public static final String HELP_CONTEXT_ID_ATTRIBUTE = "help-context-id";

    /** error marker type */
    public static final String ERROR_MARKER_TYPE = "org.eclipse.ui.workbench.texteditor.error";

    /** warning marker type */
    public static final String WARNING_MARKER_TYPE = "org.eclipse.ui.workbench.texteditor.warning";
}
