package com.ralletix.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * The implementation of a Styler, which turns the text style into bold.
 */
class BoldStyler extends Styler {

	private TextStyles textStyles;

	/**
	 * Constructs a bold style.
	 */
	BoldStyler(TextStyles textStyles) {
		super();
		this.textStyles = textStyles;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		// The font comes from the shared TextStyles, which creates it on first use and disposes
		// it.
		textStyle.font = textStyles.getBoldFont();
	}
}
