/*
 * Labels SearchFunction elements with their name; any other element gets null text, and no element
 * ever gets an image.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

import com.ralletix.core.SearchFunction;

public class SimpleLabelProvider extends BaseLabelProvider
	implements ILabelProvider {

	@Override
	public String getText(Object element) {
		String result = null;
		if (element instanceof SearchFunction) {
			SearchFunction function = (SearchFunction) element;
			result = function.getName();
		}
		return result;
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

}
