/*
 * Stand-in for what a device plug-in tells of its device type as a router.
 */
package com.ralletix.stub.textrouter;

import java.io.File;

import com.ralletix.core.FileStore;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.PropertySource;
import com.ralletix.core.RouterInfo;

/**
 * A router of the type "textrouter" that no router file defines: no properties, no directory and
 * no recently used values.
 */
class TextRouterInfo implements RouterInfo {

	public String getName() {
		return TextRouterConfigurator.TYPE;
	}

	public String getDeviceType() {
		return TextRouterConfigurator.TYPE;
	}

	public File getFile() {
		throw new IllegalStateException("A text router found by its device type has no router file"); //$NON-NLS-1$
	}

	public PropertySource getProperties() {
		return new PropertyBag(getName(), null);
	}

	public FileStore getDirectory() {
		return null;
	}

	public ObservableModel<String> listItems(String category) {
		throw new IllegalStateException("A text router found by its device type keeps no " + category); //$NON-NLS-1$
	}
}
