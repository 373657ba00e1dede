package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

/**
 * Listener for IResourceChangeEvents.
 * 
 * <p>
 * An instance of this class listens for POST_CHANGE notifications for the
 * workspace and looks for changes in any open configuration files in the
 * workspace.
 * 
 */
public class ConfigurationResourceChangeListener extends ResourceDeltaCollector implements IResourceChangeListener {

    // logger for this class
    @SuppressWarnings("hiding")
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationResourceChangeListener.class);

    // listener instance
    private static final ConfigurationResourceChangeListener INSTANCE = new ConfigurationResourceChangeListener();

    // workspace instance
    private static volatile IWorkspace workspace;

    private ConfigurationResourceChangeListener() {
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // process MarkerDeltaEvent event
        try {
            // The third argument is null, so the collected resource list is never filled in by
            // this listener; any failure is logged and not passed on to the workspace.
            collectChangedResources(event.getDelta(), 4, null);
        } catch (Exception ex) {
            LogUtil.logError(logger, ex, "Failed to handle resourceChanged() for {}", event.getResource());
        }
    }

    @Override
    protected void collectChangedResources(IResourceDelta delta, int phase, @SuppressWarnings("unused") List<IResource> events) {
        final IResource resource = delta.getResource();
        EditInput editInput = null;
        if (resource instanceof IFile) {
            editInput = EditInput.findEditInput((IFile)resource);
        }

        // Resources with no EditInput, or whose document is not open, are handed to the base
        // collector, which also walks child deltas.
        if (editInput == null || !editInput.hasOpenDocument()) {
            super.collectChangedResources(delta, phase, events);
            return;
        }

        // Only removed configuration-problem markers are applied to the open document; added and
        // changed markers are ignored here.
        for (IMarkerDelta markerDelta : delta.getMarkerDeltas()) {
            if (IResourceDelta.REMOVED == markerDelta.getKind() 
                    && "com.ralletix.ui.configuration-problem".equals(markerDelta.getType()) ) {
                applyMarkerDelta(editInput, markerDelta);
            }
        }
    }

    private static void applyMarkerDelta(EditInput input, IMarkerDelta delta) {
        // A missing location attribute gives null and a missing message id gives -1, and both
        // values are passed on to deleteMarker unchanged.
        final String location       = delta.getAttribute("configuration-location", null);
        final int    messageId      = delta.getAttribute("message-id", -1);
        input.deleteMarker(location, messageId);
    }

    /**
     * Add listener for workspace. Receives POST_CHANGE events.
     * 
     * @param wspace
     *            to add listener
     */
    @SuppressWarnings("boxing")
	public static void install(IWorkspace wspace) {
        // A null workspace is ignored; calling this method twice on the same workspace registers
        // the same singleton again.
        if(wspace != null) {
        	// register the listener with Eclipse for POST_CHANGE events
            wspace.addResourceChangeListener(INSTANCE, IResourceChangeEvent.POST_CHANGE);
        }
    }

}
