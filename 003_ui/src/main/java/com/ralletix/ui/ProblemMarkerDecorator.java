package com.ralletix.ui;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;

/**
 * A problem marker decorator. This is applied to file system resources and adds
 * or removes problem marker icons as appropriate.
 */
public class ProblemMarkerDecorator implements IResourceChangeListener, ILightweightLabelDecorator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProblemMarkerDecorator.class);

    /**
     * If we have listeners, they are listening to element changes in the
     * resource tree and we use this set to deliver events.
     */
    private Set<ILabelProviderListener> listeners = null;

    /**
     * Decorate the specified element with an overlay icon. The icon is specific
     * to the maximum severity problem marker applied to the resource.
     *
     * @param element
     *            Element to decorate.
     * @param decoration
     *            The decoration to use.
     */
    @Override
    public void decorate(Object element, IDecoration decoration) {
        try {
            IResource resource = null;
            int problemSeverity;
            Severity severity;
            ImageDescriptor descriptor;

            // Get the resource (for either the resource itself or its router).

            if (element instanceof IResource) {
                resource = (IResource) element;
            }

            // A router is decorated through its router file, so it shows the same problem severity
            // as that file.
            if (element instanceof Router) {
                resource = ((Router) element).getRouterFile();
            }

            // Request a problem marker for it.

            if (resource == null || !resource.isAccessible()) {
                // Deleted or closed resources cannot be queried for markers, so they are left
                // undecorated.
                return;
            }

            problemSeverity = getProblemSeverity(resource);
            // A resource with no problem markers yields -1 here; the overlay is added only when a
            // descriptor exists for the mapped severity.
            severity = Severities.fromMarkerSeverity(problemSeverity);
            descriptor = Severities.getSeverityImageDescriptor(severity);
            if (descriptor == null) {
                return;
            }

            decoration.addOverlay(descriptor);

        } catch (Exception e) {
            RalletixUi.log(logger, LogLevel.ERROR, String.format("Failed to decorate resource %s", element), //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Indicates whether changes in the given property of the element should
     * cause decorations to be recalculated. This is always the case.
     *
     * @param element
     *            Ignored.
     * @param property
     *            Ignored.
     * @return <code>true</code>
     */
    @Override
    public boolean isLabelProperty(Object element, String property) {
        return true;
    }

    /**
     * Adds a listener to this label decorator. Has the side-effect of
     * registering as a resource change listener reporting to all listeners.
     *
     * @param listener
     *            The label provider listener.
     */
    @Override
    public void addListener(ILabelProviderListener listener) {
        // The workspace listener is added only with the first label listener and only for
        // POST_CHANGE, so no marker work is done while nobody watches.
        if (listeners == null) {
            listeners = new LinkedHashSet<ILabelProviderListener>(2);
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        }
        listeners.add(listener);
    }

    /**
     * Fire a label provider change event for the specified resources.
     *
     * @param elements
     *            The changed elements.
     */
    private void fireChanged(IResource[] elements) {

        // A null set means the decorator is detached from the workspace, so events arriving late
        // are dropped.
        if (listeners != null) {

            LabelProviderChangedEvent event = new LabelProviderChangedEvent(this, elements);
            for (ILabelProviderListener listener : listeners) {
                listener.labelProviderChanged(event);
            }
        }
    }

    /**
     * Removes a listener from this label provider. When no more listeners
     * remain registered, we detach from the workspace.
     *
     * @param listener
     *            The label provider listener.
     */
    @Override
    public void removeListener(ILabelProviderListener listener) {

        if (listeners != null) {
            listeners.remove(listener);
            // Detaching when the last listener goes also nulls the set, so a later addListener
            // registers with the workspace again.
            if (listeners.isEmpty()) {
                detachFromWorkspace();
            }
        }
    }

    /**
     * Dispose of the label provider. We detach from the workspace if we are
     * still attached to it.
     *
     * @see IBaseLabelProvider#dispose()
     */
    @Override
    public void dispose() {
        if (listeners != null) {
            detachFromWorkspace();
        }
    }

    /**
     * Detach from the workspace and clear our listener set.
     */
    private void detachFromWorkspace() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        // Clearing the set marks the decorator as detached; addListener checks this to
        // re-register.
        listeners = null;
    }

    /**
     * This reports changes to resource decorations only when problem markers
     * have changed.
     *
     * @param event
     *            The marker change event.
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        IMarkerDelta[] markerDeltas;
        Set<IResource> resources;

        // Only problem marker deltas, including subtypes, count; other resource changes never
        // refresh labels.
        markerDeltas = event.findMarkerDeltas(IMarker.PROBLEM, true);
        if (markerDeltas == null || markerDeltas.length <= 0) {
            return;
        }

        // We want all resources from the resource that reported the problem
        // marker up to (and including) its project.

        resources = new HashSet<IResource>(markerDeltas.length);
        for (IMarkerDelta delta : markerDeltas) {
            IResource resource = delta.getResource();
            // Ancestors are added too, because decorate uses infinite depth and a folder shows the
            // worst problem below it. The walk stops at the project or at a resource already seen,
            // so shared parents are visited once.
            while (resource != null && resources.add(resource) && !(resource instanceof IProject)) {
                resource = resource.getParent();
            }
        }

        fireChanged(resources.toArray(new IResource[resources.size()]));
    }

    /**
     * Gets the most serious problem marker severity for the given resource.
     *
     * @param resource
     *            the resource to check for problem markers
     * @return the maximum severity, or -1 if there are no problem markers
     */
    public static int getProblemSeverity(IResource resource) throws CoreException {
        // Infinite depth makes a container take the worst severity of any descendant.
        return resource.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    }
}
