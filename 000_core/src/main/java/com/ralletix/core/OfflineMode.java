package com.ralletix.core;

/**
 * Whether routers are edited through an online connection, offline, or offline only when the
 * online connection fails. Stored by name in the "OfflineEditMode" preference.
 */
public enum OfflineMode implements Labeled {

	/** Only online connections; a router that cannot be reached cannot be edited. */
	ONLINE("Online only", true, false), //$NON-NLS-1$

	/** Online connections, with an offline connection when the router cannot be reached. */
	AUTO_OFFLINE("Offline when the router cannot be reached", true, true), //$NON-NLS-1$

	/** Offline connections only; routers are never contacted. */
	OFFLINE("Offline only", false, true); //$NON-NLS-1$

	/**
	 * The constant names are what the preference stores. Renaming a constant makes saved values no
	 * longer match; display names may change freely.
	 */
	private final String displayName;

	private final boolean online;

	private final boolean offline;

	/**
	 * No constant has both flags false, so every mode allows at least one kind of connection.
	 */
	OfflineMode(String displayName, boolean online, boolean offline) {
		this.displayName = displayName;
		this.online = online;
		this.offline = offline;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return <code>true</code> if connections to the router itself are tried
	 */
	public boolean supportsOnlineMode() {
		return online;
	}

	/**
	 * @return <code>true</code> if an offline connection may be used
	 */
	public boolean supportsOfflineMode() {
		return offline;
	}
}
