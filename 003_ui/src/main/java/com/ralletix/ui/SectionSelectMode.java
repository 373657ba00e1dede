package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import com.ralletix.core.ConfigSection;

/**
 * How the editor selects a section it navigates to. The preference <code>SelectSection</code>
 * holds the {@link #name()} of one of these constants.
 */
public enum SectionSelectMode {

	/** Places the caret at the start of the section, selecting nothing. */
	START_OF_SECTION {
		@Override
		public IRegion regionToSelect(ConfigSection section, ConfigurationDocument document, IRegion selection) {
			// The caret goes to the offset from regionOf, not to the start of the WHOLE_SECTION
			// region with its leading elements.
			return new Region(document.regionOf(section).getOffset(), 0);
		}
	},

	/** Selects the whole section, from its leading elements to the end of its last line. */
	WHOLE_SECTION {
		@Override
		public IRegion regionToSelect(ConfigSection section, ConfigurationDocument document, IRegion selection) {
			return document.sectionRegion(section, false);
		}
	},

	/**
	 * Selects the whole section, or only places the caret at its start when the whole section is
	 * already selected, so navigating to the same section twice toggles between the two.
	 */
	TOGGLE {
		@Override
		public IRegion regionToSelect(ConfigSection section, ConfigurationDocument document, IRegion selection) {
			// Only an exact match toggles. If the whole section is at offset 40 with length 120, a
			// selection (40, 120) moves the caret to the section start. A selection (40, 119), or
			// a null one, selects the whole section again.
			final IRegion whole = WHOLE_SECTION.regionToSelect(section, document, selection);
			if (selection != null
				&& selection.getOffset() == whole.getOffset()
				&& selection.getLength() == whole.getLength()) {
				return START_OF_SECTION.regionToSelect(section, document, selection);
			}
			return whole;
		}
	};

	/**
	 * Returns the region to select for the given section.
	 *
	 * @param section
	 *            the section navigated to
	 * @param document
	 *            the document holding the section
	 * @param selection
	 *            the current selection of the editor, or <code>null</code> if unknown
	 * @return the region to select
	 */
	public abstract IRegion regionToSelect(ConfigSection section, ConfigurationDocument document, IRegion selection);
}
