/*
 * Surface that shows notifications; it gives access to its router and takes the link text to
 * display.
 */
package com.ralletix.ui;

public interface NotificationHost
{
	public static final String LINK_KEY = "notificationLink";
	public static final String COMPOSITE_KEY = "notificationComposite";
	
	public Router getSite();
	public void setLinkText(String text);
}
