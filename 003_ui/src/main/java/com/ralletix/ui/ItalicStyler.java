package com.ralletix.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * The implementation of a Styler, which turns the text style into italic
 */
class ItalicStyler extends Styler {

	private TextStyles textStyles;

	/**
	 * Constructs an italic style.
	 */
	ItalicStyler(TextStyles textStyles) {
		this.textStyles = textStyles;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		// The font comes from the shared TextStyles, which creates it on first use and disposes
		// it.
		textStyle.font = textStyles.getItalicFont();
	}
}
