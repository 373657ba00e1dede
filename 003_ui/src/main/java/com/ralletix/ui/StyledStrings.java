package com.ralletix.ui;

import java.util.SortedSet;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;

import com.ralletix.core.MarkedString;
import com.ralletix.core.TextRange;

/**
 * Static methods that apply {@link StyledString.Styler}s to {@link MarkedString}s.
 * 
 */
public class StyledStrings {

	private StyledStrings() {
	}

	/**
	 * Returns a {@link StyledString}, having the given textual representation
	 * and decorated using the given Styler in the positions of the text's
	 * {@link TextRange}s.
	 * 
	 * @param text
	 *            the marked text to convert.
	 * @param styler
	 *            Styler defining the style to apply to the marked ranges.
	 * @return styled fragments of the given text.
	 */
	public static StyledString toStyledString(MarkedString<?> text, Styler styler) {
		SortedSet<TextRange> positions = text.getRanges();
		int prevPosition = 0;
		StyledString result = new StyledString();
		String value = text.toString();
		// Ranges are walked in sorted order. Unmarked gaps are appended plain and each range is
		// appended styled. For example, "abcdef" with a range starting at 1 ends up as "a" plain,
		// then the styled range.
		for (TextRange position : positions) {
			if (position.getStart() > prevPosition) {
				result.append(value.substring(prevPosition, position.getStart()));
			}
			result.append(text.getText(position), styler);
			prevPosition = position.getEnd();
		}
		// Appends the plain tail after the last range; with no ranges the whole text is plain.
		if (text.length() > prevPosition) {
			result.append(value.substring(prevPosition));
		}
		return result;
	}

}
