/*
 * Workspace listener that ConfigurationContentProvider registers for POST_CHANGE events. It
 * gathers changed resources from the delta and has ConfigurationPartContentProvider refresh the
 * owner's viewer for them. The collection override stops at any resource that has an edit input
 * and reports that document file itself, instead of whatever the default collection would gather
 * beneath it.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.swt.widgets.Control;

import com.ralletix.core.LogUtil;

/**
 * Listen for changes on the file containing the model.
 */
class ResourceChangeVisitor extends ResourceDeltaCollector
        implements IResourceChangeListener {
    private ConfigurationContentProvider owner;

    ResourceChangeVisitor(
            final ConfigurationContentProvider owner) {
        this.owner = owner;
    }

    @Override
    public void resourceChanged(final IResourceChangeEvent event) {
        ConfigurationContentProvider.logger.debug("resourceChanged({})", event.getDelta());

        try {
            final Control control = owner.viewer.getControl();

            // Events arriving after the viewer's control is gone are dropped.
            if (control == null || control.isDisposed()) {
                return;
            }

            final List<IResource> changedElements = new ArrayList<IResource>();
            // Only deltas of kind CHANGED are collected.
            collectChangedResources(event.getDelta(), IResourceDelta.CHANGED,
                changedElements);

            // With nothing collected the viewer is not touched.
            if (changedElements.isEmpty()) {
                return;
            }

            ConfigurationPartContentProvider.refreshViewer(
                owner.viewer,
                changedElements.toArray());
        } catch (final Exception ex) {
            // Failures are logged as errors and never propagate into the workspace notification.
            LogUtil.logError(
                ConfigurationContentProvider.logger,
                ex,
                "Failed to handle resourceChanged() for {}",
                event.getResource());
        }
    }//resourceChanged

    /**
     * Collects the resource itself if it has an edit input, otherwise
     * delegates to the default collection.
     * {@inheritDoc}
     */
    @Override
    protected void collectChangedResources(
            final IResourceDelta delta,
            final int changeType,
            final List<IResource> collection) {
        // A file with an edit input is added as a whole; other resources go through the default
        // collection.
        final EditInput editInput = owner.toEditInput(delta.getResource());

        if (editInput != null) {
            collection.add(delta.getResource());
        } else {
            super.collectChangedResources(delta, changeType, collection);
        }
    }

}
