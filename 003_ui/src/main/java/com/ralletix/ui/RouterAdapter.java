/*
 * Gives the workbench a label for a Router or a RouterResource: the router's name, taken directly
 * or found through the manager's file lookup. Any other object yields null.
 */
package com.ralletix.ui;

import org.eclipse.ui.model.WorkbenchAdapter;

public class RouterAdapter extends WorkbenchAdapter {
	
	@Override
	public String getLabel(Object object) {
		Router router = null;
		
		if (object instanceof Router) {
			router = (Router) object;
		} else if (object instanceof RouterResource) {
			RouterManager manager = RouterManager.getOrDiscoverInstance();
			router = manager.getRouterForFile(((RouterResource) object).getRouterFile());
		}

		if (router != null) {
			String string = router.getName();
			return string;
		}
		
		return null;
	}
	
}
