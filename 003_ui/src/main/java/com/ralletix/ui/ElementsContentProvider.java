/*
 * Serves a viewer the array it was given as input and ignores the element argument. Non-array
 * input leaves the previous array in place, which starts out empty.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ElementsContentProvider implements IStructuredContentProvider {

	private Object[] elements = new Object[0];
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof Object[]) {
			elements = (Object[]) newInput;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return elements;
	}
	
	@Override
	public void dispose() {
	}

}
