package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where and how to connect to a router: the CLI connection method, and the router's properties
 * (address, user, password or SSH private key, ports, timeout, FTP data connection mode), with
 * the preferences as defaults. An SSH connection may go through a chain of jump hosts, the first
 * one reached directly.
 */
public class ConnectionSpec {

	/** Router property: host name or IP address. */
	public static final String ADDRESS = "address"; //$NON-NLS-1$

	/** Router property: user name. */
	public static final String USER_NAME = "userName"; //$NON-NLS-1$

	/** Router property (secure): password. */
	public static final String PASSWORD = "password"; //$NON-NLS-1$

	/** Router property and preference: connection timeout in milliseconds. */
	public static final String CONNECTION_TIMEOUT = "connectionTimeoutMillis"; //$NON-NLS-1$

	/** Router property (secure): SSH private key, in OpenSSH or PEM form. */
	public static final String PRIVATE_KEY = "sshPrivateKey"; //$NON-NLS-1$

	/** Router property (secure): passphrase of the SSH private key. */
	public static final String PASSPHRASE = "sshPrivateKeyPassphrase"; //$NON-NLS-1$

	/** Router property and preference: FTP data connection mode. */
	public static final String FTP_DATA_CONNECTION_MODE = "ftpDataConnectionMode"; //$NON-NLS-1$

	private final CliConnectionMethod cliConnectionMethod;

	private final PropertySource properties;

	private final List<ConnectionSpec> jumpHosts;

	/**
	 * @param cliConnectionMethod the CLI connection method
	 * @param properties the router's properties
	 * @param jumpHosts the SSH jump hosts to go through, the first one reached directly; empty for
	 *            a direct connection
	 */
	public ConnectionSpec(CliConnectionMethod cliConnectionMethod, PropertySource properties,
			List<ConnectionSpec> jumpHosts) {
		// Both are required: the CLI method gives the port of methods without one of their own,
		// and every setting is read from the properties.
		if (cliConnectionMethod == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing cliConnectionMethod"); //$NON-NLS-1$
		}
		if (properties == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing properties"); //$NON-NLS-1$
		}
		this.cliConnectionMethod = cliConnectionMethod;
		this.properties = properties;
		// The copy keeps later changes to the caller's list out of the spec, and the stored list
		// cannot be changed. A null jumpHosts throws here.
		this.jumpHosts = Collections.unmodifiableList(new ArrayList<>(jumpHosts));
	}

	public CliConnectionMethod getCliConnectionMethod() {
		return cliConnectionMethod;
	}

	public List<ConnectionSpec> getJumpHosts() {
		return jumpHosts;
	}

	/**
	 * @return the router's address
	 * @throws ConnectionException if the router has none
	 */
	public String getAddress() {
		String address = properties.getProperty(ADDRESS);
		// A missing address fails at the first read rather than at construction.
		if (Strings.isEmpty(address)) {
			throw new ConnectionException(ConnectionMessage.MISSING_SETTING, "address"); //$NON-NLS-1$
		}
		// Surrounding blanks are dropped, so " r1 " connects to "r1".
		return address.trim();
	}

	/**
	 * @return the user name, or <code>null</code>
	 */
	public String getUserName() {
		return properties.getProperty(USER_NAME);
	}

	/**
	 * @return the password, or <code>null</code>
	 */
	public String getPassword() {
		return properties.getProperty(PASSWORD);
	}

	/**
	 * @return the SSH private key, or <code>null</code> to log in by password
	 */
	public String getPrivateKey() {
		String key = properties.getProperty(PRIVATE_KEY);
		// An empty key counts as none, so clearing it switches back to password login.
		return Strings.isEmpty(key) ? null : key;
	}

	/**
	 * @return the passphrase of the SSH private key, or <code>null</code>
	 */
	public String getPassphrase() {
		return properties.getProperty(PASSPHRASE);
	}

	/**
	 * @return the connection timeout in milliseconds: the router's, else the preference
	 */
	public int getConnectionTimeoutMillis() {
		// Both fallbacks are looked up on every call. With neither the router nor the preferences
		// set, the timeout is 5000 ms.
		return properties.getIntProperty(CONNECTION_TIMEOUT, ConnectionSettings.getIntPreference(
				CONNECTION_TIMEOUT, ConnectionSettings.DEFAULT_CONNECTION_TIMEOUT_MILLIS));
	}

	/**
	 * @param method a CLI or file transfer method
	 * @return the method's port: the router's, else the preference, else the method's default
	 */
	public int getPort(ConnectionMethod method) {
		String key = method.getPortProperty();
		if (key == null) {
			// A method without a port property shares the CLI method's port.
			return getPort(cliConnectionMethod);
		}
		// The order is the router property, then the preference of the same key, then the method's
		// own default.
		return properties.getIntProperty(key, ConnectionSettings.getIntPreference(key, method.getDefaultPort()));
	}

	/**
	 * @return the FTP data connection mode: the router's, else the preference, else passive
	 */
	public FtpDataConnectionMode getFtpDataConnectionMode() {
		String value = properties.getProperty(FTP_DATA_CONNECTION_MODE, ConnectionSettings.getPreference(
				FTP_DATA_CONNECTION_MODE, FtpDataConnectionMode.PASSIVE.getPropertyValueName()));
		return FtpDataConnectionMode.forName(value);
	}

	@Override
	public String toString() {
		// Reads the raw properties so that it never throws; a missing value shows as null.
		return cliConnectionMethod.getDisplayName() + ' ' + properties.getProperty(USER_NAME) + '@'
				+ properties.getProperty(ADDRESS);
	}
}
