package com.ralletix.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerRulerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigSection;
import com.ralletix.core.LogUtil;

/**
 * Marker ruler action to add/edit bookmarks in configuration files.
 * 
 */
public class ConfigurationMarkerRulerAction extends MarkerRulerAction {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationMarkerRulerAction.class);

    private final IVerticalRulerInfo ruler;
    private final RalletixEditor editor;
    private final String markerType;

    private boolean adding;

    /**
     * Create a new configuration/marker ruler action.
     * The parts that differentiate this from the base implementation are
     * configuration or ralletix-specific.
     * 
     * @param bundle
     * @param prefix
     * @param editor
     * @param ruler
     * @param markerType
     * @param includesLabel
     */
    public ConfigurationMarkerRulerAction(ResourceBundle bundle, String prefix, ITextEditor editor,
            IVerticalRulerInfo ruler, String markerType, boolean includesLabel) {
        // The superclass constructor runs before these null checks, so it receives the arguments
        // unchecked.
        super(bundle, prefix, editor, ruler, markerType, includesLabel);

        if (ruler == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing ruler");
        }
        this.ruler = ruler;

        if (editor == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing editor");
        }
        // The cast fails with ClassCastException unless the editor is a RalletixEditor.
        this.editor = (RalletixEditor) editor;

        if (markerType == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing markerType");
        }
        this.markerType = markerType;
    }

    /**
     * Change {@link MarkerRulerAction#addMarker()} to show the Bookmarks view if it
     * wasn't canceled.
     * 
     * The private field {@link #adding} is used to track whether it should be shown,
     * which is changed through the superclass's overridden {@link #askForLabel(Map)}.
     */
    @Override
    protected void addMarker() {
        // Set before the base call, so a run where askForLabel is never reached still counts as an
        // add and shows the Bookmarks view.
        adding = true;
        super.addMarker();
        // Only false here when askForLabel reported a cancel during the base call.
        if (adding) {
            try {
                AddBookmarkAction.showBookmarksView(this.editor);
            } catch (CoreException e) {
                LogUtil.logError(logger, e);
            }
        }
    }

    /**
     * Records whether the base implementation succeeded or was canceled, so that
     * {@link #addMarker()} only shows the Bookmarks view after success.
     * 
     * @param attrs
     * @return the result from the base implementation
     */
    @Override
    protected boolean askForLabel(Map attrs) {
        // The base call's result decides whether addMarker goes on to show the Bookmarks view.
        adding = super.askForLabel(attrs);
        return adding;
    }

    /**
     * Returns a map of initial attributes to be assigned to new markers
     * created by this action, including those of the configuration at the
     * line where this action was triggered.
     *
     * @return a map from attribute names to attribute values
     */
    @Override
    protected Map<String, Object> getInitialAttributes() {
        // A fresh map per call, so no attributes carry over between markers.
        Map<String, Object> map = new HashMap<>();

        ConfigSection selected = findConfigurationAtLine();
        // Runs even when no section is found, in which case selected is null.
        AddBookmarkAction.applyEditorAttributes(map, this.editor, selected);

        return map;
    }

    /** This method is overridden to find markers on the configuration level
     * instead of the (sub)file level.
     * This is based on the "configuration-location" marker attribute.
     * 
     * @return the markers whose configuration location matches the line at which this action was triggered
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected List<IMarker> getMarkers() {
        List<IMarker> markers = new ArrayList<>();
        IResource resource = this.getResource();
        if (resource != null && resource.exists()) {
            try {
                // DEPTH_ZERO looks at this resource only, and true also matches marker subtypes of
                // markerType.
                IMarker[] allMarkers = resource.findMarkers(
                        this.markerType, true, IResource.DEPTH_ZERO);

                ConfigSection section = findConfigurationAtLine();
                // With no section at the clicked line the list stays empty, so file-level markers
                // are never returned.
                if (allMarkers != null && section != null) {
                    String location = section.getCommandPath();

                    for (IMarker marker : allMarkers) {
                        // Markers without the attribute get null, which never equals a section's
                        // command path.
                        String existingLocation = marker.getAttribute(
                                "configuration-location", null);
                        if (location.equals(existingLocation)) {
                            markers.add(marker);
                        }
                    }
                }
            } catch (CoreException x) {
                // On failure, any markers collected before the exception are still returned.
                LogUtil.logError(logger, x);
            }
        }

        return markers;
    }

    /**
     * Finds the line at which this action was triggered and gets the
     * configuration for it.
     * 
     * @return a ralletix {@link ConfigSection} or null
     */
    private ConfigSection findConfigurationAtLine() {
        // A negative line means no mouse activity on the ruler, which yields null.
        int line = this.ruler.getLineOfLastMouseButtonActivity();
        ConfigurationDocument document = this.editor.getConfigurationDocument();

        ConfigSection selected = null;
        if (line >= 0 && document != null) {
            try {
                int position = document.getLineOffset(line);
                // Passed as true so the lookup only returns item sections at that offset.
                boolean itemsOnly = true;
                selected = document.sectionAt(position, itemsOnly);
            } catch (BadLocationException e) {
                LogUtil.logError(logger, e);
            }
        }
        return selected;
    }
}
