/*
 * Labels CommitOptions elements with their summary text and no image; any other element gets null
 * text.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

import com.ralletix.core.CommitOptions;

public class SummaryLabelProvider extends BaseLabelProvider implements ILabelProvider {

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof CommitOptions){
			CommitOptions options = (CommitOptions)element;
			// The summary string is shown unchanged.
			return options.getSummary();
		}
		return null;
	}

}
