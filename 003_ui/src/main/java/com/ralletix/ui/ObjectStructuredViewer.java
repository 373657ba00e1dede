/*
 * Structured viewer over a fixed control that always reports a one-element selection holding the
 * current object, which may be null. Item lookups return the control itself. Refresh, reveal, item
 * updates and selection setting do nothing, so the viewer only exposes that object as a selection.
 */
package com.ralletix.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * A structured viewer that wraps a single object inside
 */
public class ObjectStructuredViewer extends StructuredViewer {

	private final Control control;
	private Object object;

	public ObjectStructuredViewer(Control control, Object initialObject) {
		if (control == null)
			throw new NullPointerException(getClass().getSimpleName()+": missing control");
		this.control = control;
		this.object = initialObject;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return control;
	}

	@Override
	protected Widget doFindItem(Object element) {
		return control;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		// do nothing
	}

	@Override
	protected List getSelectionFromWidget() {
		// Example: after setObject(x), the selection is a list holding only x; setObject itself
		// fires no selection event.
		return Collections.singletonList(object);
	}

	@Override
	protected void internalRefresh(Object element) {
		// do nothing
	}

	@Override
	public void reveal(Object element) {
		// do nothing
	}

	@Override
	protected void setSelectionToWidget(List l, boolean reveal) {
		// do nothing
	}

	@Override
	public Control getControl() {
		return control;
	}

}
