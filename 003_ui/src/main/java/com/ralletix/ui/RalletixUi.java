package com.ralletix.ui;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.model.IContributionService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.App;
import com.ralletix.core.CoreBootstrap;
import com.ralletix.core.ConnectionSettings;
import com.ralletix.core.DisplayThreads;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.IdentityFactory;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.RalletixCoreModule;
import com.ralletix.core.SearchSettings;
import com.ralletix.core.Strings;
import com.ralletix.core.VersionComparator;

/**
 * Activator for Ralletix. Starts and stops the core services.
 * <p>
 * Constructor invoked by the Eclipse environment.
 */
public class RalletixUi extends AbstractUIPlugin implements RalletixCoreModule {

	public static final String PLUGIN_ID = "com.ralletix.ui"; //$NON-NLS-1$

	private static RalletixUi INSTANCE;

	Logger logger;

	/**
	 * Starts the core service and sets up the UI side.
	 * 
	 * @param context the bundle context
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass must start first: the preference store, the Eclipse log and the workbench
		// accessors used below depend on it.
		super.start(context);

		// This is set before anything can log, because the static log methods only reach the
		// Eclipse log while getDefault() is non-null.
		INSTANCE = this;

		// expose the workspace location as a system property
		final IWorkspaceRoot wspRoot = ResourcesPlugin.getWorkspace().getRoot();
		// The workspace path and the logging properties are published as system properties before
		// CoreBootstrap.initialize(), so the core finds them already set when it starts.
		System.setProperty("workspaceRoot", wspRoot.getLocation().toFile().getPath()); //$NON-NLS-1$

		applyLoggingProperties();

		CoreBootstrap.initialize();

		final String symbolicNameStr = "com.ralletix.core"; //$NON-NLS-1$
		final Bundle bundle = Platform.getBundle(symbolicNameStr);
		// State is kept under the core bundle's state location, not this plugin's, so the core
		// owns its own files.
		final IPath path = Platform.getStateLocation(bundle);
		final App app = App.getInstance();
		app.setStateDirectory(path.toFile());

		final IPreferenceStore prefStore = getPreferenceStore();
		// Core settings are read through this plugin's preference store, keyed by PLUGIN_ID.
		app.setPropertySet(new PreferenceStorePropertySet(prefStore, RalletixUi.PLUGIN_ID)); 
		
		app.start();

		// The logger is only obtained after the core has started.
		logger = LoggerFactory.getLogger(RalletixUi.class.getName());

		// replace the contribution service with a wrapping one
		final IContributionService service = (IContributionService) PlatformUI
				.getWorkbench()
				.getService(IContributionService.class);
		// Startup is aborted if the workbench has no contribution service, because the wrapper
		// below has nothing to delegate to.
		if (service == null) {
			throw new IllegalStateException(String.format(
					"Unable for find service for %s", //$NON-NLS-1$
					IContributionService.class.getName()));
		}
		final ComparatorSelectingContributionService comparatorService =
			new ComparatorSelectingContributionService(service);
		((Workbench) PlatformUI.getWorkbench()).registerService(
				IContributionService.class, comparatorService);

		// register the display thread
		final Thread realDisplayThread =
			getWorkbench().getDisplay().getThread();

		// The display may not report a thread. In that case nothing is registered, and the core
		// has no display thread recorded.
		if (realDisplayThread != null) {
			DisplayThreads.register(realDisplayThread, new DisplayThreadSetup());
		}

		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		// create the project only in an empty workspace
		if (root.getProjects().length == 0) {
			final IProject project=root.getProject("Ralletix");   //$NON-NLS-1$
			try {
				boolean needBuild = false;
				// An existing project is opened but not given the nature again. The nature is only
				// added to a project created in this run.
				if (!project.exists()) {
					project.create(null);
					needBuild = true;
				}
				project.open(null);
				if (needBuild) {
					final IStatus status = RouterNature.addNature(project);
					// A failure to add the nature is logged, not thrown, so startup carries on
					// with an open project that lacks the nature.
					if (status.getCode() != IStatus.OK) {
						getLog().log(status);
					}
				}

			} catch (CoreException e) {
				// A CoreException from create or open is logged and startup continues.
				log(this.logger, LogLevel.ERROR, String.format("Failed to setup project %s", project), e); //$NON-NLS-1$
			}
		}

		// Connection and search settings are copied from preferences into core statics. Later
		// preference edits take effect only through resetConnectionPreferences() or a restart.
		applyDisconnectTimeout();

		setupSshKnownHosts();

		SearchSettings.setStopWords(getPreferenceStore().getString("SearchStopWords")); //$NON-NLS-1$
		SearchSettings.setDelimiterChars(getPreferenceStore().getString("SearchDelimiterChars")); //$NON-NLS-1$
		SearchSettings.setReplacementCharsFrom(getPreferenceStore().getString("SearchReplacementCharsFrom")); //$NON-NLS-1$
		SearchSettings.setReplacementCharsTo(getPreferenceStore().getString("SearchReplacementCharsTo")); //$NON-NLS-1$

		// add default templates when the store is empty
		final RouterTemplates routerTemplates = RouterTemplates.getInstance();
		final TemplateStore store = routerTemplates.getTemplateStore();
		// Default templates are added only when the store is completely empty, so templates the
		// user deleted individually are not restored.
		if (store.getTemplates().length == 0) {
			routerTemplates.addDefaultTemplates(store);
			try {
				// If saving fails the defaults stay in memory for this session, and they are added
				// again on the next start.
				store.save();
			} catch (IOException e) {
				log(this.logger, LogLevel.ERROR, e);
			}
		}

		// An empty value means no earlier version has been recorded, such as on a first run. In
		// that case there is no upgrade log line and no perspective reset, only the intro.
		final String prevVersion = getPreferenceStore().getString("WelcomeShownFor"); //$NON-NLS-1$
		try {
			final String thisVersion = App.getInstance().getVersion(); 
			if (!thisVersion.equals(prevVersion)) {
				if (Strings.isNotEmpty(prevVersion)) {
					log(this.logger, LogLevel.INFO, String.format("Ralletix version changed from %s to %s", prevVersion, thisVersion)); //$NON-NLS-1$
				}
				// upgrading from a version before 0.4.3 resets the perspective so the bookmarks view shows,
				// otherwise the intro is shown
				boolean executePerspectiveReset = false;
				if (Strings.isNotEmpty(prevVersion)) {
					final VersionComparator cmp = new VersionComparator();
					// Worked example: a previous version of "0.4.2" compares below "0.4.3", so
					// ResetPerspective is set and the intro flag is left alone. A previous version
					// of "0.4.3" or later shows the intro.
					if (cmp.compare(prevVersion, "0.4.3") < 0) { //$NON-NLS-1$
						executePerspectiveReset = true;
						getPreferenceStore().setValue("ResetPerspective", true); //$NON-NLS-1$
						log(this.logger, LogLevel.INFO, "Ralletix upgrade - perspective reset, to ensure bookmarks show"); //$NON-NLS-1$
					}
				}
				if (!executePerspectiveReset) {
					final Preferences node = InstanceScope.INSTANCE.getNode("org.eclipse.ui"); //$NON-NLS-1$
					node.putBoolean("showIntro", true); //$NON-NLS-1$
					// flush() can throw BackingStoreException. The catch then skips the
					// WelcomeShownFor update below, so the welcome logic runs again on the next
					// start.
					node.flush();
				}
				// putValue stores the value without firing a property change event, unlike the
				// setValue call above.
				getPreferenceStore().putValue("WelcomeShownFor", thisVersion); //$NON-NLS-1$
			}
		} catch (BackingStoreException e) {
			log(this.logger, LogLevel.WARN, e);
		}

		final IRunnableWithProgress runnable = new StartupRunnable(this);

		try {
			// The startup runnable runs synchronously on the calling thread with a null monitor.
			// Its failures are logged and do not fail the bundle start.
			runnable.run(null);
		} catch (InvocationTargetException e) {
			log(this.logger, LogLevel.ERROR, e.getTargetException());
		} catch (InterruptedException e) {
			log(this.logger, LogLevel.ERROR, e);
		}

	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry reg) {
		// Every image below is looked up in this plugin's own bundle, except OUTLINE, which comes
		// from the Eclipse views bundle.
		final Bundle bundle = Platform.getBundle(PLUGIN_ID);

		registerImage(reg, bundle, "GREY_DOT", "icons/grey_dot.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "GREY_DOT_DISABLED", "icons/grey_dot_disabled.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "GREEN_DOT", "icons/green_dot.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "RED_DOT", "icons/red_dot.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "BLUE_DOT", "icons/blue_dot.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "PURPLE_DOT", "icons/purple_dot.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "CYAN_DOT", "icons/cyan_dot.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "DB", "icons/db.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "DBS", "icons/dbs.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "GO", "icons/go.gif");  //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "COMPARE", "icons/eview16/compare_view.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "GREEN_PIN", "icons/elcl16/green_pin.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "DISABLED_REFRESH_IMAGE_ID", "icons/dlcl16/refresh_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "REFRESH_IMAGE_ID", "icons/elcl16/refresh_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "MIN_VIEW_IMAGE_ID", "icons/elcl16/min_view.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "MAX_VIEW_IMAGE_ID", "icons/elcl16/max_view.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "RESTORE_VIEW_IMAGE_ID", "icons/elcl16/restore_view.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "DISABLED_FULL_HIERARCHY_IMAGE_ID", "icons/dlcl16/full_hierarchy.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "FULL_HIERARCHY_IMAGE_ID", "icons/elcl16/full_hierarchy.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "DISABLED_LOCK_IMAGE_ID", "icons/ovr16/deadlock_ovr_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "LOCK_IMAGE_ID", "icons/ovr16/deadlock_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "UNDO_EDIT_IMAGE_ID", "icons/etool16/undo_edit.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "ERROR_CO", "icons/ovr16/error_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "WARNING_CO", "icons/ovr16/warning_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "UNLINKED_CO", "icons/ovr16/unlinked_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "YES", "icons/obj16/signed_yes.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "UNKNOWN", "icons/obj16/signed_unknown.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "NO", "icons/obj16/signed_no.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "COGS", "icons/obj16/cogs.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "SEARCH_DECL_OBJ", "icons/obj16/search_decl_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "EXTENSIONS_OBJ", "icons/obj16/extensions_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "SCORES", "icons/scores.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "SCORES_SORT", "icons/scores_sort.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "ALPHAB_SORT", "icons/elcl16/alphab_sort_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "FILE_EMPTY", "icons/obj16/file_empty.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "CONSOLE", "icons/cview16/console_view.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "NEW_ROUTER", "icons/routers/new_router.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "ROUTER_BLUE", "icons/routers/router_blue.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "ROUTER_SORT", "icons/routers/router_sort.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "QUICK_ASSIST_HELP", "icons/quickassist/help.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "QUICK_ASSIST_WARNING", "icons/quickassist/warning.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "CLOSE", "icons/close/close.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		registerImage(reg, bundle, "CLOSE_OVER", "icons/close/close_over.gif"); //$NON-NLS-1$ //$NON-NLS-2$

		// outline image from the Eclipse views bundle
        final Bundle outlineBundle
              = Platform.getBundle("org.eclipse.ui.views"); //$NON-NLS-1$
        // If the views bundle or the icon is absent, the lookup yields null, and the registered
        // descriptor falls back to JFace's missing-image descriptor.
        registerImage(reg, outlineBundle, "OUTLINE", //$NON-NLS-1$
              "icons/full/eview16/outline_co.gif"); //$NON-NLS-1$
	}

	/**
	 * Registers a descriptor rather than a created image, so each image is only created when it is
	 * first requested from the registry.
	 */
	private static void registerImage(final ImageRegistry reg, final Bundle bundle,
			final String index, final String filename) {
		final IPath path = new Path(filename);
		// find returns null for a path that is not in the bundle. createFromURL(null) still
		// returns a usable descriptor that draws the missing-image placeholder.
		final URL url = FileLocator.find(bundle, path, null);
		final ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		reg.put(index, descriptor);
	}

	/**
	 * Sets the workspace root system property and applies the logging properties.
	 */
	private void initWorkspaceRoot() {
		final IWorkspaceRoot wspRoot = ResourcesPlugin.getWorkspace().getRoot();
		System.setProperty("workspaceRoot", wspRoot.getLocation().toFile().getPath()); //$NON-NLS-1$
		applyLoggingProperties();
	}

	/**
	 * Apply logging properties from plugin preferences as system properties.
	 * 
	 */
	private void applyLoggingProperties() {
		// Preference values are copied as strings. An unset preference becomes the empty string,
		// not a removed property.
		final IPreferenceStore prefStore = getPreferenceStore();

		System.setProperty("ralletix.sessionLogging", prefStore.getString("ralletix.sessionLogging")); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("ralletix.sessionLogDays", prefStore.getString("ralletix.sessionLogDays")); //$NON-NLS-1$ //$NON-NLS-2$

		System.setProperty("ralletix.debugLogging", prefStore.getString("ralletix.debugLogging")); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("ralletix.debugLevel", prefStore.getString("ralletix.debugLevel")); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("ralletix.separatedDebug", prefStore.getString("ralletix.separatedDebug")); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("ralletix.debugLogDays", prefStore.getString("ralletix.debugLogDays")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reapplies the logging properties and the core logging configuration.
	 * 
	 */
	public void resetLogging() {
		// The properties must be refreshed before the core reapplies logging, because the core
		// reads them from the system properties.
		applyLoggingProperties();
		App.getInstance().applyLogging(this);
	}

	/**
	 * Initialises and starts the core application.
	 * 
	 */
	private void startCoreService() {
		CoreBootstrap.initialize();

		final String symbolicNameStr = "com.ralletix.core"; //$NON-NLS-1$
		final Bundle bundle = Platform.getBundle(symbolicNameStr);
		final IPath path = Platform.getStateLocation(bundle);
		final App app = App.getInstance();
		app.setStateDirectory(path.toFile());

		final IPreferenceStore prefStore = getPreferenceStore();
		app.setPropertySet(new PreferenceStorePropertySet(prefStore, RalletixUi.PLUGIN_ID)); 
		
		app.start();
	}

	/**
	 * Dump extension points and associated configuration IDs to the console.
	 * 
	 * Not called.
	 * 
	 */
	private static void dumpExtensionPoints() {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();

		final IExtensionPoint[] extensionPoints = registry.getExtensionPoints();
		for (final IExtensionPoint extensionPoint : extensionPoints) {
			System.out.println(extensionPoint.getUniqueIdentifier());
			for (final IConfigurationElement element : extensionPoint.getConfigurationElements()) {
				System.out.println("  " + element.getContributor().getName() + "/" //$NON-NLS-1$ //$NON-NLS-2$
						+ element.getAttribute("id")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Registers the ContributionService
	 * 
	 * Replaces the workbench contribution service with a wrapping one.
	 * 
	 */
	private static void registerContributionService() {
		final IContributionService service = (IContributionService) PlatformUI
				.getWorkbench().getService(IContributionService.class);
		if (service == null) {
			throw new IllegalStateException(String.format(
					"Unable for find service for %s", //$NON-NLS-1$
					IContributionService.class.getName()));
		}
		final ComparatorSelectingContributionService comparatorService =
			new ComparatorSelectingContributionService(service);
		((Workbench) PlatformUI.getWorkbench()).registerService(
				IContributionService.class, comparatorService);
	}

	/**
	 * Registers the workbench display thread with the core.
	 * 
	 */
	private void registerDisplayThread() {
		final Thread realDisplayThread =
			getWorkbench().getDisplay().getThread();

		if (realDisplayThread != null) {
			DisplayThreads.register(realDisplayThread, new DisplayThreadSetup());
		}
	}

	/**
	 * Creates and opens the Ralletix project in an empty workspace, adding its nature when newly created.
	 * 
	 */
	private void ensureRalletixProject() {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		// create the project only in an empty workspace
		if (root.getProjects().length == 0) {
			final IProject project=root.getProject("Ralletix");   //$NON-NLS-1$
			try {
				boolean needBuild = false;
				if (!project.exists()) {
					project.create(null);
					needBuild = true;
				}
				project.open(null);
				if (needBuild) {
					final IStatus status = RouterNature.addNature(project);
					if (status.getCode() != IStatus.OK) {
						getLog().log(status);
					}
				}

			} catch (CoreException e) {
				log(this.logger, LogLevel.ERROR, String.format("Failed to setup project %s", project), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Apply changes to connection preferences
	 * 
	 */
	public void resetConnectionPreferences() {
		applyDisconnectTimeout();
		setupSshKnownHosts();
	}

	/**
	 * Apply changes to disconnect timeout
	 * 
	 */
	private void applyDisconnectTimeout() {
		// getInt yields 0 when the preference has no value and no default.
		ConnectionSettings.disconnectTimeoutMillis = getPreferenceStore().getInt("disconnectTimeoutMillis"); //$NON-NLS-1$
	}

	/**
	 * Apply the SSH known hosts location and dialog factory from preferences
	 * 
	 */
	private void setupSshKnownHosts() {
		final String fileName = getPreferenceStore().getString("SshKnownHostsLocation"); //$NON-NLS-1$
		// An empty location leaves IdentityFactory unchanged, including its dialog factory.
		if (Strings.isNotEmpty(fileName)) {
			try {
				IdentityFactory.setKnownHostsPath(fileName);
				// The dialog factory is only installed if setting the known-hosts path did not
				// throw.
				IdentityFactory.setDialogFactory(new DialogFactory());
			}
			catch (Exception e) {
				// Any failure while setting up SSH is logged, so a bad path cannot stop startup or
				// a preference change.
				log(this.logger, LogLevel.ERROR, String.format("Failed to setup SSH: %s", ExceptionFormatter.format(e)), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Apply changes to search settings
	 * 
	 */
	private void applySearchSettings() {
		
		SearchSettings.setStopWords(getPreferenceStore().getString("SearchStopWords")); //$NON-NLS-1$
		SearchSettings.setDelimiterChars(getPreferenceStore().getString("SearchDelimiterChars")); //$NON-NLS-1$
		SearchSettings.setReplacementCharsFrom(getPreferenceStore().getString("SearchReplacementCharsFrom")); //$NON-NLS-1$
		SearchSettings.setReplacementCharsTo(getPreferenceStore().getString("SearchReplacementCharsTo")); //$NON-NLS-1$
	}
	
	/**
	 * Make sure the templates are ready to be used
	 * 
	 */
	private void ensureTemplates() {
		
		// add default templates when the store is empty
		final RouterTemplates routerTemplates = RouterTemplates.getInstance();
		final TemplateStore store = routerTemplates.getTemplateStore();
		if (store.getTemplates().length == 0) {
			routerTemplates.addDefaultTemplates(store);
			try {
				store.save();
			} catch (IOException e) {
				log(this.logger, LogLevel.ERROR, e);
			}
		}
	}

	/**
	 * Show welcome page if version changed
	 * 
	 */
	private void showWelcomeIfUpgraded() {
		final String prevVersion = getPreferenceStore().getString("WelcomeShownFor"); //$NON-NLS-1$
		try {
			final String thisVersion = App.getInstance().getVersion(); 
			if (!thisVersion.equals(prevVersion)) {
				if (Strings.isNotEmpty(prevVersion)) {
					log(this.logger, LogLevel.INFO, String.format("Ralletix version changed from %s to %s", prevVersion, thisVersion)); //$NON-NLS-1$
				}
				// upgrading from a version before 0.4.3 resets the perspective so the bookmarks view shows,
				// otherwise the intro is shown
				boolean executePerspectiveReset = false;
				if (Strings.isNotEmpty(prevVersion)) {
					final VersionComparator cmp = new VersionComparator();
					if (cmp.compare(prevVersion, "0.4.3") < 0) {  //$NON-NLS-1$ 
						executePerspectiveReset = true;
						getPreferenceStore().setValue("ResetPerspective", true); //$NON-NLS-1$ 
						log(this.logger, LogLevel.INFO, "Ralletix upgrade - perspective reset, to ensure bookmarks show"); //$NON-NLS-1$
					}
				}
				if (!executePerspectiveReset) {
					final Preferences node = InstanceScope.INSTANCE.getNode("org.eclipse.ui"); //$NON-NLS-1$
					node.putBoolean("showIntro", true); //$NON-NLS-1$
					node.flush();
				}
				getPreferenceStore().putValue("WelcomeShownFor", thisVersion); //$NON-NLS-1$
			}
		} catch (BackingStoreException e) {
			log(this.logger, LogLevel.WARN, e);
		}
	}

	/**
	 * Set perspective reset if old version
	 * 
	 * @param prevVersion the old version
	 * 
	 * @return true if perspective reset is set
	 */
	private boolean resetPerspectiveIfOld(final String prevVersion) {
		// upgrading from a version before 0.4.3 resets the perspective so the bookmarks view shows
		boolean executePerspectiveReset = false;
		if (Strings.isNotEmpty(prevVersion)) {
			final VersionComparator cmp = new VersionComparator();
			if (cmp.compare(prevVersion, "0.4.3") < 0) {  //$NON-NLS-1$ 
				executePerspectiveReset = true;
				getPreferenceStore().setValue("ResetPerspective", true); //$NON-NLS-1$ 
				log(this.logger, LogLevel.INFO, "Ralletix upgrade - perspective reset, to ensure bookmarks show"); //$NON-NLS-1$
			}
		}
		return executePerspectiveReset; 
	}

	/**
	 * Runs the Ralletix initialization runnable
	 * 
	 */
	private void runInitialization() {
		final IRunnableWithProgress runnable = new StartupRunnable(this);

		try {
			runnable.run(null);
		} catch (InvocationTargetException e) {
			log(this.logger, LogLevel.ERROR, e.getTargetException());
		} catch (InterruptedException e) {
			log(this.logger, LogLevel.ERROR, e);
		}
	}

	/**
	 * Ensures secure preference node exists.
	 * 
	 * @return the (possibly new) secure preference node
	 */
	public ISecurePreferences getSecurePreferencesNode() {
		final ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// node() creates the child node if it does not exist yet, so this never returns an absent
		// node.
		return root.node(UiConstants.RALLETIX_NODE_NAME);
	}

	/**
	 * Resets the secure preference node.
	 * 
	 */
	public void resetSecurePreferencesNode() {
		SecurePreferencesMapper.clearDefault();
	}
		
	/**
	 * Starts the core application, logging any failure.
	 * 
	 * @param monitor where to send progress output
	 */
	private void runCoreStartup(final IProgressMonitor monitor) {
		try {
			// Any Throwable, including errors, is logged here so core startup cannot propagate out
			// of the caller.
			App.getInstance().startWithMonitor(monitor);
		} catch (Throwable e) {
			log(this.logger, LogLevel.ERROR, e);
		}
	}

	/**
	 * Closes Ralletix: stops the core application.
	 * 
	 * @param monitor where to send progress output
	 */
	void closeRalletix(IProgressMonitor monitor) {
		App.getInstance().stop(monitor);
	}

	/**
	 * Stop Ralletix
	 * 
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		final CloseRalletixRunnable closeRunnable = new CloseRalletixRunnable(this);

		try {
			// The close runnable is wrapped in a SafeProgressRunnable. It runs here, with no
			// dialog: the workbench, and so its progress service, is closed when the bundle stops.
			IRunnableWithProgress safeClose = new SafeProgressRunnable(closeRunnable);
			safeClose.run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			log(this.logger, LogLevel.ERROR, e.getTargetException());
		} catch (InterruptedException e) {
			log(this.logger, LogLevel.ERROR, e);
		}

		// INSTANCE is cleared before super.stop, so from here on log() writes only through slf4j
		// and returns null.
		INSTANCE = null;
   		super.stop(context);
	}

	/**
	 * Gets the active instance of the Ralletix activator.
	 *
	 * @return the active instance of the Ralletix activator
	 */
	public static RalletixUi getDefault() {
		return INSTANCE;
	}

	/**
	 * Attempts to obtain the active workbench page.
	 *
	 * @return the active page
	 * @throws IllegalStateException if there is no active page
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		// A NullPointerException here, from an uninitialised PlatformUI or a missing workbench, is
		// rethrown as IllegalStateException, so callers only have to handle one exception type.
		final IWorkbenchWindow window;
		try {
			window = getActiveWorkbenchWindow();
			final IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				return page;
			}
		}
		catch (NullPointerException e) {
			// PlatformUI was not initialized correctly
			// or there is no active workbench
			throw new IllegalStateException("Failed to find active workbench or active page", //$NON-NLS-1$
				e);
		}
		// Reached when a window was found but it has no active page.
		throw new IllegalStateException("Failed to find active workbench page"); //$NON-NLS-1$
	}

	/**
	 * Attempts to obtain the active workbench window.
	 *
	 * @return the active window
	 * @throws IllegalStateException if there is no active window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// When no window is active, for example while focus is in another application, the first
		// open window is used instead.
		if (window == null) {
			final int n = workbench.getWorkbenchWindowCount();
			if (n <= 0) {
				throw new IllegalStateException("Failed to find active workbench window"); //$NON-NLS-1$
			}
			window = workbench.getWorkbenchWindows()[0];
		}
		
		return window;
	}

    /**
	 * Log a message at the given level, with no exception.
	 * 
	 * @param logger the logger to log to
	 * @param level  the logging level
	 * @param msg    the message to log at given level
	 * @return the equivalent status, or null if not written to the Eclipse log
	 */
	public static IStatus log(final Logger logger, final LogLevel level, final String msg) {
		return log(logger, level, msg, null);
	}

	/**
	 * Log an exception at the given level, with no explicit message.
	 * 
	 * @param logger the logger to log to
	 * @param level  the logging level
	 * @param t      the exception to log
	 * @return the equivalent status, or null if not written to the Eclipse log
	 */
	public static IStatus log(final Logger logger, final LogLevel level, final Throwable t) {
		return log(logger, level, null, t);
	}

	/**
	 * Log an exception at the given level, with an explicit message.
	 * 
	 * @param logger the logger to log to
	 * @param level  the logging level
	 * @param msg    the message to log at given level
	 * @param t      the exception to log
	 * @return the equivalent status, or null if not written to the Eclipse log
	 */
	public static IStatus log(final Logger logger, final LogLevel level, final String msg, final Throwable t) {
		// The static form uses this plugin's ID, and uses the Eclipse log only while the activator
		// is started.
		return logInternal(logger, level, getDefault() == null ? null : getDefault().getLog(),
				RalletixUi.PLUGIN_ID, msg, t);
	}

	/**
	 * Log with the given plugin ID, using this plugin's Eclipse log.
	 */
	public void logEvent(final Logger logger, final LogLevel level, final String pluginId,
			final String msg, final Throwable t) {
		// The supplied plugin ID is recorded in the status, but the entry is written to this
		// plugin's Eclipse log.
		logInternal(logger, level, this.getLog(), pluginId, msg, t);
	}

	/**
	 * Log an exception at the given level, with an explicit message.
	 * 
	 * Messages below INFO are not written to the Eclipse log.
	 * 
	 * @param logger the logger to log to
	 * @param level  the logging level
	 * @param log    the Eclipse log
	 * @param pluginId the plugin ID
	 * @param msg    the message to log at given level
	 * @param t      the exception to log
	 * @return the equivalent status, or null if not written to the Eclipse log
	 */
	public static IStatus logInternal(final Logger logger, final LogLevel level, final ILog log,
			final String pluginId, final String msg, final Throwable t) {
		Status status = null;
		String message = msg;
		// With no message but an exception, the formatted exception text becomes the message, so
		// the Eclipse status never has an empty message in that case.
		if (Strings.isEmpty(message) && t != null) {
			// use the exception text as message
			message = ExceptionFormatter.format(t); 
		}

		final LogUtil logUtil = new LogUtil();
		// The slf4j side always receives the entry, whatever the level. Only the Eclipse log is
		// filtered.
		logUtil.log(logger, level, pluginId, message, t);

		// only INFO and above go to the Eclipse log
		if (log != null && level.compareTo(LogLevel.INFO) >= 0) {
			final int statusSeverity = Severities.toStatusSeverityFromLevel(level);
			status = new Status(statusSeverity, pluginId, message, t);
			log.log(status);
		}

		return status;
	}

}
