package com.ralletix.ui;

public class RalletixContextProvider extends PrefixContextProvider
{
	/**
	 * Each entry is a help context id prefix. An id such as "com.ralletix.ui.jump_host.field"
	 * resolves through the "com.ralletix.ui.jump_host" context with anchor "field".
	 */
	private static String[] PLUGIN_IDS = new String[]
	{
	    "com.ralletix.ui.connections_preferences",
	    "com.ralletix.ui.dialogs_preferences",
	    "com.ralletix.ui.editor_preferences",
	    "com.ralletix.ui.offline_editing_preferences",
	    "com.ralletix.ui.folding_preferences",
	    "com.ralletix.ui.router_status_preferences",
	    "com.ralletix.ui.licensing_preferences",
	    "com.ralletix.ui.remembered_decisions",
	    "com.ralletix.ui.search_preferences",
	    "com.ralletix.ui.troubleshooting_preferences",
	    "com.ralletix.ui.router_properties",
	    "com.ralletix.ui.ssh_private_key",
	    "com.ralletix.ui.jump_host",
	    "com.ralletix.ui.new_router_discovery",
	    "com.ralletix.ui.new_router_details",
	    "com.ralletix.ui.configuration_marker_properties",
	    "com.ralletix.ui.router_marker_properties",
	    "com.ralletix.ui.part_search_page",
	    "com.ralletix.ui.part_search_view"
	};
	
   /**
     * Get context identifier prefixes handled by this provider.
     * 
     * @return array of context identifier prefixes
     */
	@Override
	protected String[] getPrefixes()
	{
		// The shared static array is returned as is; callers must not modify it.
		return PLUGIN_IDS;
	}
}
