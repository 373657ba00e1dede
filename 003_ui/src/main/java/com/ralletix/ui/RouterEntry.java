/*
 * One step of a connection path, in one of two forms. A router entry takes its name and image key
 * from the router. An error entry uses the message as its name, has a fixed error image key and a
 * tooltip, and has no router. The constructors reject a null router or a null message.
 */
package com.ralletix.ui;

import org.eclipse.swt.graphics.Font;

/**
 * Part of an SSH connection path.
 * 
 */
class RouterEntry {
	final String name;
	final String imageKey;
	final String toolTip;
	final Router router;
	
	RouterEntry(Router router) {
		if (router == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing router");
		}

		this.router	 = router;
		this.name	 = router.getName();
		this.imageKey = router.getImageId();
		this.toolTip  = null;
	}
	
	public Router getRouter () {
		return router;
	}

	RouterEntry(String message, String toolTipText) {
		if (message == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing message");
		}

		this.name     = message;
		this.imageKey = "ERROR_CO";
		this.toolTip  = toolTipText;
		this.router	  = null;
	}

	String getName() {
		return name;
	}

	String getImageKey() {
		return imageKey; 
	}

	String getToolTipText() {
		return toolTip; 
	}

	/**
	 * Error entries and temporary routers are shown bold italic; other routers are shown bold.
	 */
	Font pickFont(TextStyles textStyles) {
		if (router == null || router.isTemporary()) {
			return textStyles.getBoldItalicFont();
		} else {
			return textStyles.getBoldFont();
		}
	}
}
