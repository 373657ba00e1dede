/*
 * Supplies the device markers of a router file as tree children and keeps the viewer in step with
 * marker changes. inputChanged reads an optional minimum severity from the navigator viewer's
 * config and registers this object as the viewer's help listener. It also moves one shared
 * DeviceMarkerChangeListener to whichever workspace the new input belongs to. getChildren returns
 * the file's markers at or above that severity, and hasChildren runs the same query.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.INavigatorViewerDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

public class DeviceJobMarkersContentProvider implements ITreeContentProvider, HelpListener {

	// Viewer config property overriding the minimum severity when showing device
	// markers in a generic viewer.
	private static final String minSeverityProperty = "com.ralletix.ui.minimumDeviceMarkerSeverity";

	/**
	 * Shared empty result for unsupported parents and for failed marker lookups.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	static final Logger logger = LoggerFactory.getLogger(DeviceJobMarkersContentProvider.class);

	/**
	 * Set by inputChanged and read by helpRequested and by DeviceMarkerChangeListener to find the
	 * control to refresh.
	 */
	Viewer viewer;

	private IResourceChangeListener changeListener;

	/**
	 * SEVERITY_INFO is the lowest marker severity, so the default means no filtering. The value
	 * stays as it is when a later input has no config property.
	 */
	private int minSeverity = IMarker.SEVERITY_INFO;

	@Override
	public Object[] getChildren(final Object parent) {
		try {
			IFile file = null;
			if (parent instanceof IFile) {
				file = (IFile) parent;
			}
			if (parent instanceof Router) {
				file = ((Router) parent).getRouterFile();
			}
			if (file != null) {
				IMarker[] filteredMarkers;
				// Returns markers of the device type and its subtypes that sit on this file
				// itself.
				final IMarker[] allMarkers = file.findMarkers("com.ralletix.ui.device-marker", true, IResource.DEPTH_ZERO);
				if (minSeverity > IMarker.SEVERITY_INFO) {
					// Filter our lower severity entries
					final List<IMarker> validMarkers = new ArrayList<IMarker>(allMarkers.length);
					for (final IMarker m : allMarkers) {
						// Markers without a severity attribute count as info. For example, with
						// minSeverity at SEVERITY_WARNING, warning and error markers are kept and
						// info markers are dropped.
						if (m.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) >= minSeverity) {
							validMarkers.add(m);
						}
					}
					filteredMarkers = validMarkers.toArray(new IMarker[validMarkers.size()]);
				} else {
					filteredMarkers = allMarkers;
				}

				return filteredMarkers;
			}
		} catch (final CoreException e) {
			LogUtil.logError(logger, e);
		}

		return NO_CHILDREN;
	}

	@Override
	public Object getParent(final Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		// Runs the full lookup and filter, so a marker that getChildren filters out does not make
		// a node expandable.
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		throw new UnsupportedOperationException("DeviceJobMarkersContentProvider.getElements() not implemented");
	}

	@Override
	public void dispose() {
		detachHelpListener();
	}

	/**
	 * Created lazily and then reused, so the instance removed from the old workspace is the same
	 * one that was added to it.
	 */
	private IResourceChangeListener getChangeListener() {
		if (changeListener == null) {
			changeListener = new DeviceMarkerChangeListener(this);
		}
		return changeListener;
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// Detaches from the previous viewer before the field is overwritten, because that viewer
		// can no longer be reached afterwards.
		detachHelpListener();
		this.viewer = viewer;
		if (viewer instanceof CommonViewer) {
			final CommonViewer cviewer = (CommonViewer) viewer;
			final INavigatorContentService ncs = cviewer.getNavigatorContentService();
			final INavigatorViewerDescriptor vd = ncs.getViewerDescriptor();

			final String severity = vd.getStringConfigProperty(minSeverityProperty);
			if (Strings.isNotEmpty(severity)) {
				Severity configLevel;
				try {
					// Upper-casing lets a lower-case config value match the enum constant name.
					configLevel = Severity.valueOf(severity.toUpperCase());
				} catch (final IllegalArgumentException e) {
					// An unknown value makes the input change fail, with a message that names the
					// viewer and lists every Severity constant.
					throw new IllegalArgumentException(String.format("%s value \"%s\" not valid for viewer %s - valid values = %s",
						minSeverityProperty,
						severity,
						ncs.getViewerId(),
						(Arrays.asList(Severity.values()))));
				}
				minSeverity = Severities.toMarkerSeverity(configLevel);
			}
			viewer.addHelpListener(this);
		}

		IWorkspace oldWorkspace = null;
		IWorkspace newWorkspace = null;
		if (oldInput instanceof IWorkspace) {
			oldWorkspace = (IWorkspace) oldInput;
		} else if (oldInput instanceof IContainer) {
			oldWorkspace = ((IContainer) oldInput).getWorkspace();
		}
		if (newInput instanceof IWorkspace) {
			newWorkspace = (IWorkspace) newInput;
		} else if (newInput instanceof IContainer) {
			newWorkspace = ((IContainer) newInput).getWorkspace();
		}
		// The listener moves only when the workspace actually differs. An input that is neither a
		// workspace nor a container counts as no workspace, so switching to such an input only
		// removes the listener.
		if (oldWorkspace != newWorkspace) {
			if (oldWorkspace != null) {
				oldWorkspace.removeResourceChangeListener(getChangeListener());
			}
			if (newWorkspace != null) {
				newWorkspace.addResourceChangeListener(getChangeListener(), IResourceChangeEvent.POST_CHANGE);
			}
		}
	}

	@Override
	public void helpRequested(final HelpEvent event) {
		if (viewer.getSelection() instanceof IStructuredSelection) {
			MarkerHelpAction.openMarkerHelp((IStructuredSelection) viewer.getSelection());
		}
	}

	private void detachHelpListener() {
		Viewer viewer;
		if ((viewer = this.viewer) != null) {
			viewer.removeHelpListener(this);
		}
	}

}
