package com.ralletix.ui;

import java.util.Comparator;

import com.ralletix.core.ConfigElement;

/**
 * Orders {@link PartAdapter}s by the elements they wrap, using the given element order.
 */
class PartComparator implements Comparator<PartAdapter> {

	private final Comparator<? super ConfigElement> elementComparator;

	/**
	 * @param elementComparator the order of the wrapped elements
	 */
	PartComparator(Comparator<? super ConfigElement> elementComparator) {
		this.elementComparator = elementComparator;
	}

	@Override
	public int compare(PartAdapter first, PartAdapter second) {
		// getPart is never null, since PartAdapter refuses a null part, so the element order sees
		// no nulls.
		return elementComparator.compare(first.getPart(), second.getPart());
	}
}
