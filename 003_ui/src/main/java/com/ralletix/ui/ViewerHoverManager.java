/*
 * Hover manager for a CommonViewer that uses the element in the viewer cell under the mouse as the
 * hover subject.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.navigator.CommonViewer;

class ViewerHoverManager extends AbstractHoverInformationControlManager {

	private HoverInformationProvider owner;
	private final CommonViewer viewer;

	ViewerHoverManager(final HoverInformationProvider owner, final IInformationControlCreator creator, final CommonViewer viewer) {
		super(creator);
		this.viewer = viewer;
	}

	@Override
	protected void computeInformation() {
		Object target = null;
		Rectangle area = null;
		final Point where = getHoverEventLocation();
		// With no location, a negative x, or no element under the mouse, target and area stay
		// null, so no information is supplied. When a cell is found, its bounds set where the
		// hover is placed.
		if (where != null && where.x >= 0) {
			final ViewerCell cell = viewer.getCell(where);
			if (cell != null && cell.getElement() != null) {
				target = cell.getElement();
				area = cell.getBounds();
			}
		}
		setInformation(target, area);
	}

}
