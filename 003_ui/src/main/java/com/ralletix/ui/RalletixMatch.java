/*
 * Adapts a SearchMatch to the search framework's Match. It starts at a placeholder offset and
 * length until updateFromEditor moves it onto the region of its resolved part in an editor
 * document.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.search.ui.text.Match;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.MatchPoint;
import com.ralletix.core.SearchMatch;

public class RalletixMatch extends Match {

	/**
	 * Placeholder position kept until the match is placed in a document; isInitialPosition
	 * compares against exactly these two values.
	 */
	private static final int INITIAL_OFFSET = 1;
	private static final int INITIAL_LENGTH = 1;

	private final LogContext log = new LogContext(getClass());

	private final SearchMatch searchMatch;

	public RalletixMatch(SearchMatch searchMatch) {
		super(searchMatch, INITIAL_OFFSET, INITIAL_LENGTH);
		this.searchMatch = searchMatch;
		try {
			log.setMarker(LogUtil.createMarker(searchMatch.getFile()));
		} catch (Exception e) {
			LogUtil.logError(log, e);
		}
	}

	public ConfigElement getPart() {
		return searchMatch.getPart();
	}

	/**
	 * A whole-part match has no single match point, so null is returned here; PointMatch overrides
	 * this.
	 */
	public MatchPoint getMatchPoint() {
		return null;
	}

	public void updateFromEditor(ConfigurationDocument doc) {
		try {
			// The resolved part is cast to ConfigurationAction to obtain its region, so a part
			// that resolves to any other type throws here and is logged like one that cannot be
			// resolved.
			IRegion part = doc.regionOf((ConfigurationAction) getPart().resolveIn(doc.getDocumentModel()));

			setOffset(part.getOffset());
			setLength(part.getLength());
		} catch (Exception e) {
			// Parts not available in the document are logged and skipped
			RalletixUi.log(log, LogLevel.WARN, e);
		}

	}

	/**
	 * @param position
	 * @return  <code>true</code> if the position still has its initial offset and length.
	 */
	public static boolean isInitialPosition(Position position) {
		boolean isInitial = false;
		if (position.getOffset() == INITIAL_OFFSET
			&& position.getLength() == INITIAL_LENGTH) {
			isInitial = true;
		}
		return isInitial;
	}

}
