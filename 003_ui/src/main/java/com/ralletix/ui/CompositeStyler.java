package com.ralletix.ui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * The implementation of a Styler which merges several other delegate Stylers
 *
 */
public class CompositeStyler extends Styler {

	private final Styler[] stylers;

	/**
	 * Constructs a styler, which is composed of its delegates. When method
	 * applyStyles() is called, it passes the invocation further to all the
	 * delegates.
	 * 
	 * @param stylers
	 *            the delegates, which compose this Styler into a single Styler.
	 */
	public CompositeStyler(Styler... stylers) {
		// An empty array is accepted and gives a styler that changes nothing.
		if (stylers == null) {
			throw new NullPointerException(this.getClass()
					.getSimpleName() + ": missing stylers");
		}
		this.stylers = stylers;
	}
	
	@Override
	public void applyStyles(TextStyle textStyle) {
		// Delegates run in the given order, so a later styler overwrites any attribute an earlier
		// one set.
		for (Styler styler : stylers) {
			styler.applyStyles(textStyle);
		}
	}

}
