package com.ralletix.core;

/**
 * The kinds of device a router file can stand for: a network router, or a Unix host. Each names
 * the message-bundle keys of the UI texts that differ between them.
 */
public enum RouterType {

	/**
	 * In order: bundle key of the type's name, bundle key of the id label, and the name shown as
	 * is.
	 */
	ROUTER("Router", "RouterId", "Router"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	HOST("Host", "HostId", "Host"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String routerTypeKey;
	private final String labelKey;
	/**
	 * Not looked up in the bundle, unlike the two keys.
	 */
	private final String typeLabel;

	RouterType(String routerTypeKey, String labelKey, String typeLabel) {
		this.routerTypeKey = routerTypeKey;
		this.labelKey = labelKey;
		this.typeLabel = typeLabel;
	}

	/**
	 * @return the bundle key of the type's name (e.g. the property page title)
	 */
	public String getRouterTypeKey() {
		return routerTypeKey;
	}

	/**
	 * @return the bundle key of the label of the id field
	 */
	public String getLabelKey() {
		return labelKey;
	}

	/**
	 * @return the type's name as shown
	 */
	public String getTypeLabel() {
		return typeLabel;
	}
}
