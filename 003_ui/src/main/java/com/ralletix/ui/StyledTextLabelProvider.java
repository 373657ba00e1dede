/*
 * Draws styled cell text through a delegate and also answers plain getText calls from that same
 * delegate. The delegate must implement both IStyledLabelProvider and ILabelProvider.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;

public class StyledTextLabelProvider extends DelegatingStyledCellLabelProvider implements ILabelProvider {

	private ILabelProvider labelProvider;

	public StyledTextLabelProvider(IStyledLabelProvider labelProvider) {
		super(labelProvider);
		// A delegate that is not an ILabelProvider is rejected with an IllegalArgumentException.
		if (!(labelProvider instanceof ILabelProvider)) {
			throw new IllegalArgumentException(getClass().getName() + " expecting an ILabelProvider");
		} else {
			this.labelProvider = (ILabelProvider) labelProvider;
		}
	}

	@Override
	public String getText(Object element) {
		return labelProvider.getText(element);
	}

}
