package com.ralletix.generic.core;

import java.io.File;

import com.ralletix.core.FileStore;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.PropertySource;
import com.ralletix.core.RouterInfo;

/**
 * What the Unix device type tells of itself as a router: a host of the type "unix" that no router
 * file defines, so it has no properties, no directory and no recently used values.
 */
public class HostFactory implements RouterInfo {

	@Override
	public String getName() {
		return CommandStrings.UNIX;
	}

	@Override
	public String getDeviceType() {
		return CommandStrings.UNIX;
	}

	/**
	 * Throws instead of returning null, so a caller that asks a type-only host for its file fails
	 * at once.
	 */
	@Override
	public File getFile() {
		throw new IllegalStateException("A Unix host found by its device type has no router file"); //$NON-NLS-1$
	}

	@Override
	public PropertySource getProperties() {
		// A new bag, named "unix", is built on every call.
		return new PropertyBag(getName(), null);
	}

	@Override
	public FileStore getDirectory() {
		// Callers have to handle null here, since this host has no directory.
		return null;
	}

	@Override
	public ObservableModel<String> listItems(String category) {
		// The message names the category that was asked for.
		throw new IllegalStateException("A Unix host found by its device type keeps no " + category); //$NON-NLS-1$
	}
}
