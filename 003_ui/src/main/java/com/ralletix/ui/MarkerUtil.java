package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.slf4j.Marker;

import com.ralletix.core.LogUtil;

/**
 * Utility methods for creating SLF4J markers.
 * 
 */
public class MarkerUtil {

    private MarkerUtil() {
    }

    /**
     * Creates a marker for a file
     * 
     * @param file
     *            the file or {@code null}
     * @return the marker or {@code null}, if no file
     */
    public static Marker fileMarker(IFile file) {
        // The marker is built from the file's path relative to the workspace, not an absolute one.
        return file == null ? null : LogUtil.createMarker(ResourceUtil.toRelativeFile(file));
    }

    /**
     * Creates a marker for the device of a configuration document.
     * 
     * @param document
     *            the document or {@code null}
     * @return the marker or {@code null}, if not a configuration document
     */
    public static Marker documentMarker(IDocument document) {
        // Any other document type, and null, gives no marker.
        if (document instanceof ConfigurationDocument) {
            return fileMarker(((ConfigurationDocument) document).getRouter().getRouterFile());
        }
        return null;
    }
}
