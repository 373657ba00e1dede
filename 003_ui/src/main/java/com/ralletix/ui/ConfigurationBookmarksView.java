/*
 * Workbench view that lists markers through the marker support framework, fed by the marker
 * generator registered under the given id.
 */
package com.ralletix.ui;

import org.eclipse.ui.views.markers.MarkerSupportView;

public class ConfigurationBookmarksView extends MarkerSupportView {

	public static final String ID = "com.ralletix.ui.views.ConfigurationBookmarks";
	
	public ConfigurationBookmarksView() {
		super("com.ralletix.ui.views.ConfigurationBookmarksMarkerGenerator");
	}

}
