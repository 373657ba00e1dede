package com.ralletix.generic.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.ralletix.generic.core.GenericCore;

public class GenericUi extends AbstractUIPlugin {

	/**
	 * Plugin Id for "com.ralletix.generic.ui"
	 */
	public static final String PLUGIN_ID = "com.ralletix.generic.ui";

	/**
	 * The single instance of this plug-in runtime class.
	 */
	private static GenericUi defaultPlugin = null;

	public GenericUi() {
	}

	/**
	 * @see AbstractUIPlugin#start(BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before startCore so code run during core startup can already reach this plugin
		// through getDefault.
		defaultPlugin = this;
		startCore();
	}

	private static void startCore() {
		GenericCore core = GenericCore.instance();
		core.start();
	}

	/**
	 * @see AbstractUIPlugin#stop(BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault returns null, not a stopping plugin, while
		// shutdown runs.
		defaultPlugin = null;
		super.stop(context);
	}

	/**
	 * Returns the default plugin instance for this UI plugin
	 */
	public static GenericUi getDefault() {
		return defaultPlugin;
	}
}
