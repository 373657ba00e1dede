/*
 * Refreshes the marker viewer when workspace changes touch markers. resourceChanged skips the work
 * once the viewer's control is gone. Otherwise it gathers changed resources with the overridden
 * collectChangedResources and passes them to ConfigurationPartContentProvider.refreshViewer. Any
 * exception is logged rather than thrown.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Control;

import com.ralletix.core.LogUtil;

public class DeviceMarkerChangeListener extends ResourceDeltaCollector implements IResourceChangeListener {

	private DeviceJobMarkersContentProvider provider;

	public DeviceMarkerChangeListener(final DeviceJobMarkersContentProvider provider) {
		super();
		this.provider = provider;
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		try {
			Control c;
			// The viewer is read from the provider on each event, so an event that arrives after
			// its control is disposed does nothing.
			if ((c = provider.viewer.getControl()) == null || c.isDisposed()) {
				return;
			}
			List<IResource> changedList;
			changedList = new ArrayList<IResource>();
			collectChangedResources(event.getDelta(), IResourceDelta.CHANGED, changedList);

			// An event with no qualifying resource causes no refresh.
			if (changedList.isEmpty()) {
				return;
			}
			ConfigurationPartContentProvider.refreshViewer(provider.viewer, changedList.toArray());
		} catch (final Exception e) {
			LogUtil.logError(DeviceJobMarkersContentProvider.logger, e, "Failed to handle resourceChanged() for {}", event.getResource());
		}

	}

	/**
	 * Override of base class: a removed marker or a device job marker marks
	 * its resource as changed, otherwise the base class decides.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	protected void collectChangedResources(final IResourceDelta delta, final int flags, final List<IResource> changedList) {
		for (final IMarkerDelta md : delta.getMarkerDeltas()) {
			final IMarker m = md.getMarker();
			try {
				// A deleted marker or any device-job marker marks the resource at once. The return
				// then skips the remaining marker deltas and the base class for this delta.
				if (!m.exists() || m.isSubtypeOf("com.ralletix.ui.device-job")) {
					changedList.add(md.getResource());
					return;
				}
			} catch (final CoreException e) {
				// A failed marker check is logged, and the next marker delta is tried.
				LogUtil.logError(DeviceJobMarkersContentProvider.logger, e);
			}
		}
		super.collectChangedResources(delta, flags, changedList);
	}

}
