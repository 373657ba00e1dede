/*
 * Holds the texts for the router command and help views as public static strings that NLS fills in
 * once, when the class is loaded, from the properties bundle named above.
 */
package com.ralletix.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages from views.
 */
public class ViewMessages extends NLS {

	/**
	 * Name of the shared properties file.
	 */
	private static final String BUNDLE_NAME = "com.ralletix.ui.views.views";

	/**
	 * Each field name must match a key in the bundle exactly, since NLS assigns values to fields
	 * by name.
	 */
	public static String RouterCommandViewerPane_Close;

	public static String RouterCommandViewerPane_ShowInOwnView;

	public static String RouterCommandViewerPart_CommandFailed;

	public static String RouterCommandViewerPart_Loading;

	public static String RouterCommandViewerPart_NoCommandDescription;

	public static String RouterCommandViewerPart_NoCommandLabel;

	public static String RouterHelpView_Back;

	public static String RouterHelpView_BackToolTip;

	public static String RouterHelpView_FailedRetrieveFromFile;

	public static String RouterHelpView_FailedRetrieveFromRouter;

	public static String RouterHelpView_Forward;

	public static String RouterHelpView_ForwardToolTip;

	public static String RouterHelpView_Loading;

	public static String RouterHelpView_LoadingFromFile;

	public static String RouterHelpView_NoTopicDescription;

	public static String RouterHelpView_NoTopicDescriptionNoKey;

	public static String RouterHelpView_NoTopicLabel;

	public static String RouterHelpView_Read;

	public static String RouterHelpView_ShowInOwnView;

	/**
	 * Initializes messages.
	 */
	static {
		// Reflects over the public static String fields of ViewMessages and looks each one up by
		// its name in the bundle; a field without a matching key gets a missing-message text
		// instead of its translation.
		NLS.initializeMessages(BUNDLE_NAME, ViewMessages.class);
	}

	/**
	 * Nothing to instantiate.
	 */
	private ViewMessages() {
	}

}
