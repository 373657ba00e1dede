/*
 * Common viewer site for a view: action bars come from the view site, and everything else comes
 * from the part site through the superclass.
 */
package com.ralletix.ui;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

public class ViewCommonSite extends PartCommonSite {

	private final IViewSite viewSite;

	public ViewCommonSite(IViewSite viewSite) {
		super(viewSite);
		
		if (viewSite == null)
			throw new NullPointerException(getClass().getSimpleName() + ": missing viewSite");
		this.viewSite = viewSite;
	}

	@Override
	public IActionBars getActionBars() {
		return viewSite.getActionBars();
	}

}
