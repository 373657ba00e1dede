package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.views.markers.MarkerFieldFilter;
import org.eclipse.ui.views.markers.MarkerItem;

import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Filter on minimum severity. Records at this severity or more severe are selected.
 */
public class MinimumSeverityFilter extends MarkerFieldFilter
{
	/** minimum severity */
	private Severity minimumSeverity;
	
	/**
	 * Create new instance with default settings.
	 */
	public MinimumSeverityFilter()
	{
		// By default only WARNING and higher are selected.
		minimumSeverity = Severity.WARNING;
	}
	
	/**
	 * Test if marker should be selected.
	 *
	 * @param item - item to look at
	 * @return - true if marker should be selected
	 * @see org.eclipse.ui.views.markers.MarkerFieldFilter#select(org.eclipse.ui.views.markers.MarkerItem)
	 */
	@Override
	public boolean select(final MarkerItem item)
	{
		IMarker marker = item.getMarker();
		// The comparison relies on Severity ordinal order, with more severe values declared later.
		// Items without a marker are always selected.
		return (marker != null) ? (Severities.getMarkerStatus(marker).compareTo(minimumSeverity) >= 0) : true;
	}
	
	/**
	 * Save settings between sessions.
	 * 
	 * @param memento - storage
	 * @see org.eclipse.ui.views.markers.MarkerFieldFilter#saveSettings(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveSettings(final IMemento memento)
	{
		// The enum name is persisted. Renaming a Severity constant breaks restoring saved
		// settings.
		memento.putString("minimumSeverity", minimumSeverity.name());
	}
	
	/**
	 * Load settings between sessions.
	 * 
	 * @param memento
	 * @see org.eclipse.ui.views.markers.MarkerFieldFilter#loadSettings(org.eclipse.ui.IMemento)
	 */
	@Override
	public void loadSettings(final IMemento memento)
	{
		String s = memento.getString("minimumSeverity");
		// An absent or empty value keeps the current minimum. An unknown name makes valueOf throw
		// IllegalArgumentException.
		if (Strings.isNotEmpty(s))
			minimumSeverity = Severity.valueOf(s);
	}
}
