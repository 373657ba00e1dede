/*
 * Narrows a workbench tree to the folders and projects that hold at least one router resource
 * somewhere below them. getChildren keeps only the container children that pass hasDeviceJobs.
 * hasDeviceJobs searches each container's whole subtree, hidden members included, with a
 * DeviceJobFinderVisitor.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

public class ContainerFilterContentProvider extends WorkbenchContentProvider {

	private static final Logger logger = LoggerFactory.getLogger(ContainerFilterContentProvider.class);

	@Override
	public Object[] getChildren(final Object element) {
		final Object[] children = super.getChildren(element);
		final List<IContainer> markedChildren = new ArrayList<IContainer>();
		// Children that are not containers, such as files, are always dropped, so no leaves
		// appear.
		for (final Object obj : children) {
			if (obj instanceof IContainer) {
				if (hasDeviceJobs((IContainer) obj)) {
					markedChildren.add((IContainer) obj);
				}
			}
		}
		return markedChildren.toArray();
	}

	private static boolean hasDeviceJobs(final IContainer container) {
		try {
			// A container that is itself a router resource is left out, so only containers whose
			// descendants are router resources are shown.
			if (RouterManager.isRouterResource(container)) {
				return false;
			}
			final DeviceJobFinderVisitor v = new DeviceJobFinderVisitor();
			container.accept(v,
				IResource.DEPTH_INFINITE,
				IContainer.INCLUDE_HIDDEN);
			return v.isFound();
		} catch (final CoreException e) {
			LogUtil.logError(logger, e);
		}
		// On failure the container is kept.
		return true;
	}

}
