package com.ralletix.ui;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.CoreErrorAdapter;

public class MarkerAttributes
{
	/**
	 * Disable instantiation.
	 */
	private MarkerAttributes()
	{
	}

	/**
	 * Populate the message attributes for marker.
	 * 
	 * @param attributes - destination attribute map
	 * @param error - error adapter with formatted message
	 */
	public static void populateMessageAttributes(final Map<String, Object> attributes,
			final CoreErrorAdapter error)
	{
		// The marker message prefers the short text. The full text is stored separately only when
		// a short text exists, so it is never duplicated.
		attributes.put(IMarker.MESSAGE, (error.hasShortMessage() ? error.getShortMessage() : error.getMessage()));
		if (error.hasShortMessage())
			attributes.put(MarkerTypes.FULL_MESSAGE_ATTRIBUTE, error.getMessage());
        if (error.hasHelpContext())
        	attributes.put(MarkerTypes.HELP_CONTEXT_ID_ATTRIBUTE, error.getHelpContextId());
	}

	/**
	 * Apply the message attributes for marker.
	 * 
	 * @param marker - destination marker
	 * @param error - error adapter with formatted message
	 * @throws CoreException - problem found
	 */
	public static void applyMessageAttributes(final IMarker marker, final CoreErrorAdapter error) throws CoreException
	{
		// The current attributes are read, updated and written back, so unrelated existing
		// attributes survive.
		Map<String, Object> map = marker.getAttributes();
		populateMessageAttributes(map, error);
		marker.setAttributes(map);
	}

	/**
	 * Populate configuration location attribute.
	 * 
	 * @param attributes - destination attribute map
	 * @param element - configuration element to use
	 */
	public static void populateConfigurationLocation(final Map<String, Object> attributes,
			final ConfigElement element)
	{
		// The key comes from ConfigurationLocationField so that the marker field can read it back.
		attributes.put(ConfigurationLocationField.CONFIGURATION_LOCATION_ATTRIBUTE,
				element.getEditPath());
	}
}
