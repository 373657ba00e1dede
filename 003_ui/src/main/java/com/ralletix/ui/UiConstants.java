package com.ralletix.ui;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

/**
 * UI constants to avoid hard-coding within the code.
 */
public interface UiConstants {

	/** Unique identifier for a marker. */
	String MARKER_ID = "marker-id"; //$NON-NLS-1$

	/** The project name. */
	String PROJECT_NAME = "Ralletix"; //$NON-NLS-1$

	// views

	/** Save results view ID. */
	String SAVE_RESULTS_VIEW =
		"com.ralletix.ui.views.SaveResults"; //$NON-NLS-1$

	/** Search view ID. */
	String SEARCH_VIEW =
		"org.eclipse.search.ui.views.SearchView"; //$NON-NLS-1$

	/** Property sheet view ID. */
	String PROPERTY_SHEET_VIEW =
		"org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	/** Log view ID. */
    String LOG_VIEW =
    	"org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$

	/** Navigator ID. */
	String NAVIGATOR_ID =
		"org.eclipse.ui.navigator"; //$NON-NLS-1$
	
	/** Text editor scope. */
	String TEXT_EDITOR_SCOPE =
		"org.eclipse.ui.textEditorScope"; //$NON-NLS-1$

	/** The router content type. */
	IContentType ROUTER_CONTENT_TYPE =
		Platform.getContentTypeManager().getContentType("com.ralletix.ui.router"); //$NON-NLS-1$

	/** Router type. */
	String ROUTER_TYPE =
		"router"; //$NON-NLS-1$

	// plugin preferences

	/** Time in millis between connection polls. */
	String CONNECTION_POLL_MILLIS =
		"ConnectionPollMillis"; //$NON-NLS-1$

	/** Whether to auto discover a new router. */
	String AUTO_DISCOVER_NEW_ROUTER =
		"AutoDiscoverNewRouter"; //$NON-NLS-1$

	/** Copy router select address flag. */
	String COPY_ROUTER_SELECT_ADDRESS =
		"CopyRouterSelectAddress"; //$NON-NLS-1$

	/** SSH known hosts location. */
	String SSH_KNOWN_HOSTS_LOCATION =
		"SshKnownHostsLocation"; //$NON-NLS-1$

	/** SSH private key location. */
	String SSH_PRIVATE_KEY_LOCATION =
		"SshPrivateKeyLocation"; //$NON-NLS-1$

	/** Configuration strategy. */
	String CONFIGURATION_STRATEGY =
		"ConfigurationStrategy"; //$NON-NLS-1$

	/** Select section flag. */
	String SELECT_SECTION =
		"SelectSection"; //$NON-NLS-1$

	/** Whether to show tooltip hints. */
	String TOOLTIP_HINTS =
		"TooltipHints"; //$NON-NLS-1$

	/** Go to edit path auto wildcards. */
	String GOTO_EDIT_PATH_AUTO_WILDCARDS =
		"GotoEditPathAutoWildcards"; //$NON-NLS-1$

	/** The select on right click flag. */
	String SELECT_ON_RIGHT_CLICK =
		"SelectOnRightClick"; //$NON-NLS-1$

	/** Offline router help flag. */
	String OFFLINE_ROUTER_HELP =
		"OfflineRouterHelp"; //$NON-NLS-1$

	/** Reset perspective flag. */
	String RESET_PERSPECTIVE =
		"ResetPerspective"; //$NON-NLS-1$

	/** The unrestricted rewrite limit. */
	String UNRESTRICTED_REWRITE_LIMIT =
		"UnrestrictedRewriteLimit"; //$NON-NLS-1$

	/** Detached router command view flag. */
	String DETACHED_ROUTER_COMMAND_VIEW =
		"DetachedRouterCommandView"; //$NON-NLS-1$

	/** Default limit. */
	int DEFAULT_LIMIT = 20;

	/** The command repeats more limit. */
	String COMMAND_REPEATS_MORE_LIMIT =
		"CommandRepeatsMoreLimit"; //$NON-NLS-1$

	/** The command repeats summary limit. */
	String COMMAND_REPEATS_SUMMARY_LIMIT =
		"CommandRepeatsSummaryLimit"; //$NON-NLS-1$

	/** The number of recent commands to show. */
	String RECENT_COMMANDS_LIMIT =
		"RecentCommandsLimit"; //$NON-NLS-1$

	/** The number of recent edit paths to show. */
	String RECENT_EDIT_PATHS_LIMIT =
		"RecentEditPathsLimit"; //$NON-NLS-1$

	/** The number of recent commit options to show. */
	String RECENT_COMMIT_OPTIONS_LIMIT =
		"RecentCommitOptionsLimit"; //$NON-NLS-1$

	/** The number of recent searches to show. */
	String RECENT_SEARCHES_LIMIT =
		"RecentSearchesLimit"; //$NON-NLS-1$

	/** Whether to initialise the log view. */
    String INITIALIZE_LOG_VIEW =
    	"InitializeLogView"; //$NON-NLS-1$
    
    /** The collapse settings */
    Collection<String> COLLAPSE_SETTINGS =
    	Collections.unmodifiableList(Arrays.asList(
    		"CollapseInactiveSections", //$NON-NLS-1$
    		"CollapseWithAnnotations")); //$NON-NLS-1$
    
    /** The secure storage node name. */
    String SECURE_STORAGE_NODE = "secure_storage";

    /** The top secure preferences node name. */
	String RALLETIX_NODE_NAME = "com.ralletix"; //$NON-NLS-1$
	
	// other

	/** The SWTBot widget key. */
	String SWTBOT_WIDGET_KEY = 
		"org.eclipse.swtbot.widget.key"; //$NON-NLS-1$

}
