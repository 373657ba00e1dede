package com.ralletix.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A section of an indexed router configuration file that matched a query, with its score, the
 * explanation of the score and the matched words.
 */
public final class TextSearchMatch implements CoreScoredMatch, ConfigFileMatch {

	private final File file;
	private final String name;
	private final String editPath;
	private final int sectionOffset;
	private final String text;
	private final Date indexDate;
	private final float score;
	private final Explanation explanation;
	private final List<CoreMatchPoint> points;
	private final ConfigSection part;

	/**
	 * @param file the configuration file, relative to the workspace root
	 * @param name display name of the file
	 * @param editPath the first line of the section
	 * @param sectionOffset offset of the section in the file
	 * @param line the line the section starts on, counted from 1
	 * @param text text of the section
	 * @param indexDate when the file was indexed
	 * @param score of the match
	 * @param explanation of the score
	 * @param points matched words of the section
	 */
	TextSearchMatch(final File file, final String name, final String editPath, final int sectionOffset,
			final int line, final String text, final Date indexDate, final float score,
			final Explanation explanation, final List<CoreMatchPoint> points) {
		this.file = file;
		this.name = name;
		this.editPath = editPath;
		this.sectionOffset = sectionOffset;
		this.text = text;
		this.indexDate = indexDate;
		this.score = score;
		this.explanation = explanation;
		// The list is copied, so later changes to the caller's list do not reach this match. The
		// points in it are the caller's own objects, so setPart below changes them.
		this.points = Collections.unmodifiableList(new ArrayList<CoreMatchPoint>(points));
		// Each match gets a model of its own, holding only this section. That is how the section
		// carries the file key and the index date.
		final ConfigurationModel model = new ConfigurationModel(SearchIndexer.keyOf(file), null);
		model.setIndexDate(indexDate);
		// The limit of -1 keeps a trailing empty string. A text ending in "\n" therefore has an
		// empty last line, and its end column is 1.
		final String[] lines = text.split("\n", -1); //$NON-NLS-1$
		this.part = model.add(new ConfigSection(ConfigSection.Kind.SECTION, editPath, new LocationFactory(line, 1),
				new LocationFactory(line + lines.length - 1, lines[lines.length - 1].length() + 1)));
		for (final CoreMatchPoint point : this.points) {
			point.setPart(this.part);
		}
	}

	/**
	 * The element of a match is the section as the index has it: the only part of a model of the
	 * file, which carries the file and the index date, at the section's first line.
	 */
	@Override
	public ConfigElement getPart() {
		return this.part;
	}

	@Override
	public File getFile() {
		return this.file;
	}

	/**
	 * @return display name of the file
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the first line of the section, trimmed
	 */
	public String getEditPath() {
		return this.editPath;
	}

	/**
	 * @return offset of the section in the file
	 */
	public int getSectionOffset() {
		return this.sectionOffset;
	}

	/**
	 * @return text of the section
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @return when the file was indexed
	 */
	public Date getIndexDate() {
		return this.indexDate;
	}

	@Override
	public float getScore() {
		return this.score;
	}

	@Override
	public Explanation getExplanation() {
		return this.explanation;
	}

	@Override
	public List<MatchPoint> getMatchPoints() {
		// This is a read-only view of the same points, typed as MatchPoint.
		return Collections.<MatchPoint>unmodifiableList(this.points);
	}

	@Override
	public List<CoreMatchPoint> getSectionMatches() {
		return this.points;
	}

	@Override
	public String toString() {
		return "TextSearchMatch [file=" + this.file + ", editPath=" + this.editPath + ", score=" + this.score //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", points=" + this.points + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
