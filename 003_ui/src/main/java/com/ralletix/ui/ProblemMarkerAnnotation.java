/*
 * Supplies the text of marker annotations. For markers of the configuration-problem type or one of
 * its subtypes, the text is the marker's message read through MarkerUtilities. For any other
 * marker, or when the type check fails, the inherited text is used.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Annotation class for displaying individual problems.  Displays the marker message as the text
 * of configuration problem markers.
 */
public class ProblemMarkerAnnotation extends MarkerAnnotation {
    private static final Logger logger = LoggerFactory.getLogger(ProblemMarkerAnnotation.class);

    public ProblemMarkerAnnotation(IMarker marker) {
        super(marker);
    }

    @Override
    public String getText() {
        boolean isProblem = false;
        try {
            isProblem = getMarker().isSubtypeOf("com.ralletix.ui.configuration-problem");
        } catch (CoreException e) {
            // A failed type check is logged and leaves isProblem false, so the default text is
            // returned.
            RalletixUi.log(logger, LogLevel.ERROR, e);
        }
        if (isProblem) {
            String message;
            // The class lock serializes message reads across all instances.
            synchronized (ProblemMarkerAnnotation.class) {
                message = MarkerUtilities.getMessage(getMarker());
            }
            return message;
        }
        return super.getText();
    }

}
