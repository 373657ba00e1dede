/*
 * Lazily creates and caches fonts derived from the JFace dialog font, along with the stylers that
 * apply them, so one instance is a shared source of bold, italic and combined styles. Each font
 * getter copies the dialog font's data, replaces only the style, and makes a new Font on the same
 * device. Dispose releases those fonts, and a later getter builds them again. Stylers are not
 * disposed; they keep asking this instance for fonts, so they pick up fonts that are recreated
 * after dispose.
 */
package com.ralletix.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.services.IDisposable;

/**
 * Set of text style definitions used for rendering
 * 
 */
public class TextStyles implements IDisposable {

	private Styler boldStyler;
	private Font boldFont;
	private Styler italicStyler;
	Font italicFont;
	private Font boldItalicFont;
	private Styler counterStyler = null;
	private Styler qualifierStyler = null;

	/**
	 * @return the bold styler
	 */
	public Styler getBoldStyler() {
		if (boldStyler == null) {
			boldStyler = new BoldStyler(this);
		}
		return boldStyler;
	}

	/**
	 * @return the bold font
	 */
	public Font getBoldFont() {
		if (boldFont == null) {
			Font dialogFont = JFaceResources.getDialogFont();
			// FontData from getFontData are copies, so changing their style leaves the dialog font
			// itself as it was.
			FontData[] fontData = dialogFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				// setStyle replaces the whole style, so any style the dialog font already had is
				// replaced by bold alone.
				fontData[i].setStyle(SWT.BOLD);
			}
			boldFont = new Font(dialogFont.getDevice(), fontData);
		}
		return boldFont;
	}

	/**
	 * @return the italic styler
	 */
	public Styler getItalicStyler() {
		if (italicStyler == null) {
			italicStyler = new ItalicStyler(this);
		}
		return italicStyler;
	}

	/**
	 * @return the italic font
	 */
	Font getItalicFont() {
		if (italicFont == null) {
			Font dialogFont = JFaceResources.getDialogFont();
			FontData[] fontData = dialogFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setStyle(SWT.ITALIC);
			}
			italicFont = new Font(dialogFont.getDevice(), fontData);
		}
		return italicFont;
	}

	/**
	 * @return the bold italic font
	 */
	public Font getBoldItalicFont() {
		if (boldItalicFont == null) {
			Font dialogFont = JFaceResources.getDialogFont();
			FontData[] fontData = dialogFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setStyle(SWT.BOLD | SWT.ITALIC);
			}
			boldItalicFont = new Font(dialogFont.getDevice(), fontData);
		}
		return boldItalicFont;
	}

	/**
	 * The counter styler applies the JFace counter style first and then the bold styler, so the
	 * text gets both the counter style and the bold font.
	 */
	public Styler getCounterStyler() {
		if (counterStyler == null) {
			counterStyler = new CompositeStyler(StyledString.COUNTER_STYLER,
					this.getBoldStyler());
		}
		return counterStyler;
	}

	/**
	 * This pairs the JFace qualifier style with the italic font in the same way.
	 */
	public Styler getQualifierStyler() {
		if (qualifierStyler == null) {
			qualifierStyler = new CompositeStyler(StyledString.QUALIFIER_STYLER,
					this.getItalicStyler());
		}
		return qualifierStyler;
	}

	@Override
	public void dispose() {
		// Each font is set to null after disposal, so a second dispose does nothing and the next
		// getter creates a fresh font.
		if (boldFont != null) {
			boldFont.dispose();
			boldFont = null;
		}
		if (italicFont != null) {
			italicFont.dispose();
			italicFont = null;
		}
		if (boldItalicFont != null) {
			boldItalicFont.dispose();
			boldItalicFont = null;
		}
	}

}
