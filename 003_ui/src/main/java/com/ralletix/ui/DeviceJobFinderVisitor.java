/*
 * Resource visitor that records whether any visited resource is a router resource and stops
 * descending once one has been seen.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

class DeviceJobFinderVisitor implements IResourceVisitor {

	boolean found = false;

	@Override
	public boolean visit(final IResource resource) throws CoreException {
		if (RouterManager.isRouterResource(resource)) {
			found = true;
		}

		// Once found is set, every later visit also returns false, so no further subtrees are
		// entered.
		if (found) {
			return false; // Stop visiting
		} else {
			return true; // Continue searching
		}
	}

	boolean isFound() {
		return found;
	}
}
