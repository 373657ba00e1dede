package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Marker field that retrieves and formats a configuration location.
 */
public class ConfigurationLocationField extends MarkerField
{
    /**
     * The attribute name must match the key that MarkerAttributes.populateConfigurationLocation
     * writes.
     */
    public static final String CONFIGURATION_LOCATION_ATTRIBUTE = "configuration-location";

	/**
	 * Get the configuration location.
	 *
	 * @param item - marker item to look at
	 * @return - configuration location, or null if not defined
	 * @see org.eclipse.ui.views.markers.MarkerField#getValue(org.eclipse.ui.views.markers.MarkerItem)
	 */
	@Override
	public String getValue(final MarkerItem item)
	{
		IMarker marker = item.getMarker();
		// A marker without the attribute yields an empty string. Only a missing marker yields
		// null.
		return (marker != null) ? marker.getAttribute(CONFIGURATION_LOCATION_ATTRIBUTE, "") : null;
	}
}
