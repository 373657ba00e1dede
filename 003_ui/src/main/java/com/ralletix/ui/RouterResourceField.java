package com.ralletix.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

/**
 * Marker field that retrieves and formats a router name.
 */
public class RouterResourceField extends MarkerField
{
    private static final Logger logger = LoggerFactory.getLogger(RouterResourceField.class.getName());

	/**
	 * Get the value for the field.
	 * 
	 * @param item - marker to work on
	 * @return - field value 
	 * @see org.eclipse.ui.views.markers.MarkerField#getValue(org.eclipse.ui.views.markers.MarkerItem)
	 */
	@Override
	public String getValue(final MarkerItem item)
	{
		// Returning null is reported at debug level only. The {0} placeholder is not SLF4J syntax,
		// so the item is not substituted into the message.
		if (item.getMarker() == null)
		{
			logger.debug("com.ralletix.ui.markers.RouterResource: Unknown {0}", item);
			return null;
		}

		IResource resource = item.getMarker().getResource();
		// If resolving the name fails for any reason, the bare resource name is used after
		// logging, so the field always shows something.
		try
		{
			return RouterFileUtils.getResourceName(resource);
		}
		catch (Exception e)
		{
	        LogUtil.logError(logger, e);
	        return resource.getName();
		}
	}
}
