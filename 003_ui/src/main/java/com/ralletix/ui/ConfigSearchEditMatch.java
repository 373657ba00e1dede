package com.ralletix.ui;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.MatchPoint;
import com.ralletix.core.SearchMatch;

/**
 * Wraps a search match so it can act as an editable part; the wrapped match is read through to for
 * the part, file and match points.
 */
public class ConfigSearchEditMatch extends PartAdapter
	implements SearchMatch, CommitAwarePart, IAdaptable {
	private final SearchMatch searchMatch;
	private final MatchPoint firstMatchPoint;

	public ConfigSearchEditMatch(SearchMatch searchMatch) {
		super(searchMatch.getPart());
		this.searchMatch = searchMatch;

		// The first match point is captured once here; later changes to the wrapped list do not
		// move it.
		if (!getMatchPoints().isEmpty()) {
			this.firstMatchPoint = getMatchPoints().get(0);
		} else {
			this.firstMatchPoint = null;
		}
	}

	@Override
	public ConfigElement getPart() {
		return searchMatch.getPart();
	}

	@Override
	public File getFile() {
		return searchMatch.getFile();
	}

	@Override
	public List<MatchPoint> getMatchPoints() {
		return searchMatch.getMatchPoints();
	}

	/**
	 * Resolves the location of the first match point within the document of the given part.
	 *
	 * @param model  the part whose document is searched.
	 *
	 * @return  the location spanning the first match point, or the default
	 *   location if there is no usable match point.
	 */
	@Override
	public ConfigurationAction resolveLocation(ConfigElement model) {
		// Use the first matching point as the location of interest
		if (null != firstMatchPoint && firstMatchPoint.getLength() >= 0) {
			// A negative length marks a point with no usable span, so only non-negative lengths
			// take this path.
			try {
				ConfigElement part = firstMatchPoint.getPart().resolveIn(model.getDocumentModel());
				int offset = firstMatchPoint.getOffset();
				// The span is relative to the part's position, e.g. offset 4 and length 3 give the
				// range 4 to 7 from that position.
				return LocationFactory.create(part.getPosition(),
					offset, offset + firstMatchPoint.getLength());
			} catch (ConfigurationException e) {
				// fall thru to (default) model-based location
			}
		}
		// Reached with no first point, a negative length, or a part that cannot be resolved in the
		// model's document.
		return super.resolveLocation(model);
	}

	@Override
	public String toString() {
		return "ConfigurationSearchEditMatch [searchMatch=" + searchMatch
			+ ", firstMatchPoint=" + firstMatchPoint + "]";
	}

	@Override
	public int hashCode() {
		// Only the wrapped match takes part in hashing and equality, matching equals() below.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((searchMatch == null) ? 0 : searchMatch.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ConfigSearchEditMatch other = (ConfigSearchEditMatch) obj;
		if (searchMatch == null) {
			if (other.searchMatch != null) return false;
		} else if (!searchMatch.equals(other.searchMatch)) return false;
		return true;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IPropertySource.class.equals(adapter)) {
			// The property source takes the part of the wrapped match, not the first match point's
			// part.
			return new ConfigurationPropertySource(searchMatch.getPart(), true);
		}
		return super.getAdapter(adapter);
	}

}
