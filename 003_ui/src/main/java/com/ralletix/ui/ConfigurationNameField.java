/*
 * Marker field whose value is the name of the severity that Severities derives from the marker, or
 * null for an item without a marker.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Marker field that shows the name of the marker's severity.
 */
public class ConfigurationNameField extends MarkerField
{
    public static final String CONFIGURATION_LOCATION_ATTRIBUTE = "configuration-location";

	/**
	 * @see org.eclipse.ui.views.markers.MarkerField#getValue(org.eclipse.ui.views.markers.MarkerItem)
	 */
	@Override
	public String getValue(final MarkerItem item)
	{
		IMarker marker = item.getMarker();
		// getName() is called directly on the status that Severities returns for the marker.
		return (marker != null) ? Severities.getMarkerStatus(marker).getName() : null;
	}
}
