/*
 * Narrows a search match to a single match point. It takes its part from that point and, once an
 * editor document is available, places itself at the point's offset inside the part.
 */
package com.ralletix.ui;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.MatchPoint;
import com.ralletix.core.SearchMatch;

public class PointMatch extends RalletixMatch {
	
	private final LogContext log = new LogContext(getClass());
	
	private final MatchPoint matchPoint;
	
	public PointMatch(SearchMatch searchMatch, MatchPoint matchPoint) {
		super(searchMatch);
		if (matchPoint == null) {
			throw new NullPointerException(this.getClass().getSimpleName()
					+ ": missing matchPoint");
		}
		
		this.matchPoint = matchPoint;

		// A failure to build the log marker from the match's file is logged and does not stop
		// construction.
		try {
			log.setMarker(LogUtil.createMarker(searchMatch.getFile()));
		} catch (Exception e) {
			LogUtil.logError(log, e);
		}
	}
	
	@Override
	public ConfigElement getPart() {
		return matchPoint.getPart();
	}

	@Override
	public MatchPoint getMatchPoint() {
		return matchPoint;
	}

	@Override
	public void updateFromEditor(ConfigurationDocument doc) {
		// A point with a negative length falls back to highlighting the whole part. Otherwise, a
		// part starting at document offset 120 with a point at offset 8 and length 5 gives offset
		// 128 and length 5.
		if (matchPoint.getLength() >= 0) {
			try {
				setOffset(doc.getOffset(matchPoint.getPart().resolveIn(doc.getDocumentModel()).getPosition()) + matchPoint.getOffset());
				setLength(matchPoint.getLength());
			} catch (Exception e) {
				// Log and leave the position unchanged
				RalletixUi.log(log, LogLevel.WARN, e);
			}
		} else {
			super.updateFromEditor(doc);
		}
	}
	
}
