package com.ralletix.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Tests the CLI connection and then the file transfer connection of a router's settings: each is
 * opened, logged in and closed again, and its result recorded.
 */
public class ConnectionTester implements ConnectionResult {

	/**
	 * Insertion order puts a CLI failure first. At most one entry exists per test, since the first
	 * failure ends it.
	 */
	private final Map<ConnectionItem, ConnectionException> errors = new LinkedHashMap<>();

	private final List<String> successes = new ArrayList<>();

	/**
	 * Holds the methods attempted, failed or not; a method after a failed one is never added.
	 */
	private final Set<ConnectionItem> tried = new HashSet<>();

	private final DeviceAccess access;

	/**
	 * Creates a tester that is given the router at each test.
	 */
	public ConnectionTester() {
		// Without a router; the router is then given to testConnection.
		this(null);
	}

	/**
	 * @param access the router that {@link #runTest} tests
	 */
	public ConnectionTester(DeviceAccess access) {
		this.access = access;
	}

	/**
	 * Tests the connections of the router given at construction.
	 *
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws ConnectionTestException for the connection that failed
	 */
	public void runTest(IProgressMonitor monitor) {
		testConnection(access, monitor);
	}

	/**
	 * Tests the connections of a router, reached over SSH through its jump hosts, with the file
	 * transfer method of its "fileTransferMethod" property (SFTP when unset). The CLI login goes
	 * through the router's device type, and the router takes the details it reports and the
	 * methods that worked.
	 *
	 * @param device the router's access
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws ConnectionTestException for the connection that failed
	 */
	public void testConnection(DeviceAccess device, IProgressMonitor monitor) {
		// One tick for resolving the settings, two for the tests.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		ConnectionSpec spec = new DefaultCliMethod().resolveSpec(device, progress.newChild(1));
		// The property must hold a FileTransferMethod constant name, e.g. "SFTP"; valueOf throws
		// IllegalArgumentException for any other text.
		String method = device.getDescription().getProperties().getProperty("fileTransferMethod", //$NON-NLS-1$
				FileTransferMethod.SFTP.name());
		testConnection(device, spec, FileTransferMethod.valueOf(method), progress.newChild(2));
	}

	/**
	 * Tests the connections, stopping at the first that fails.
	 *
	 * @param spec the router's connection settings
	 * @param fileTransferMethod the router's file transfer method
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws ConnectionTestException for the connection that failed
	 */
	public void testConnection(ConnectionSpec spec, FileTransferMethod fileTransferMethod, IProgressMonitor monitor) {
		testConnection(null, spec, fileTransferMethod, monitor);
	}

	private void testConnection(DeviceAccess device, ConnectionSpec spec, FileTransferMethod fileTransferMethod,
			IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, "Test connections", 2); //$NON-NLS-1$
		// The results describe only the latest test.
		errors.clear();
		successes.clear();
		tried.clear();
		CliConnectionMethod cliMethod = spec.getCliConnectionMethod();
		// Marked tried before the attempt, so a failing method still counts as tried.
		tried.add(cliMethod);
		try {
			if (device == null) {
				// Without a device the session is only opened and closed again, and no device type
				// takes part.
				RouterConnection.open(spec, null, progress.newChild(1)).close(null);
			} else {
				device.connect(device.getDescription().getDeviceType(), spec, progress.newChild(1));
			}
			successes.add(String.format("%s: logged in to %s as %s", cliMethod.getDisplayName(), //$NON-NLS-1$
					spec.getAddress(), spec.getUserName()));
		} catch (ConnectionException e) {
			// Only a ConnectionException is recorded, and the file transfer is then never tried.
			errors.put(cliMethod, e);
			throw new ConnectionTestException(ConnectionMessage.CLI_TEST_FAILED, e, cliMethod.getDisplayName(),
					spec.getAddress(), e.getMessage());
		}
		tried.add(fileTransferMethod);
		try {
			// Creating the transfer is the connection test; the transfer is closed right after.
			FileTransfer transfer = FileTransferService.getInstance().create(spec, fileTransferMethod, progress.newChild(1));
			if (device != null) {
				// Lets the device take the file transfer method that worked.
				device.applyFileTransfer(transfer, progress);
			}
			transfer.close(null);
			successes.add(String.format("%s: connected to %s", fileTransferMethod.getDisplayName(), //$NON-NLS-1$
					spec.getAddress()));
		} catch (ConnectionException e) {
			errors.put(fileTransferMethod, e);
			throw new ConnectionTestException(ConnectionMessage.FILE_TRANSFER_TEST_FAILED, e,
					fileTransferMethod.getDisplayName(), spec.getAddress(), e.getMessage());
		}
	}

	/**
	 * @return one line per connection that worked in the last test
	 */
	public String getMessage() {
		return String.join("\n", successes); //$NON-NLS-1$
	}

	/**
	 * @return the connections that failed in the last test
	 */
	public List<ConnectionItem> getErrorItems() {
		// A copy, so callers cannot change the recorded results.
		return new ArrayList<>(errors.keySet());
	}

	/**
	 * @return the connections with warnings in the last test; the test records none
	 */
	public List<ConnectionItem> getWarningItems() {
		return new ArrayList<>();
	}

	/**
	 * @param item a tested connection
	 * @return its severity: ERROR if it failed, NONE otherwise
	 */
	public Severity getSeverity(ConnectionItem item) {
		return errors.containsKey(item) ? Severity.ERROR : Severity.NONE;
	}

	/**
	 * @param item a tested connection
	 * @return the short message of its failure, or <code>null</code>
	 */
	public String getMessage(ConnectionItem item) {
		ConnectionException error = errors.get(item);
		return error == null ? null : error.getShortMessage();
	}

	/**
	 * @param item a tested connection
	 * @return its failure, or <code>null</code>
	 */
	public Exception getCause(ConnectionItem item) {
		return errors.get(item);
	}

	@Override
	public boolean isTried(ConnectionItem method) {
		return tried.contains(method);
	}

	@Override
	public CoreErrorAdapter getError(ConnectionItem method) {
		return errors.get(method);
	}

	@Override
	public CoreErrorAdapter getCliError() {
		// Found by the key's type, since errors holds both kinds of method.
		for (Map.Entry<ConnectionItem, ConnectionException> entry : errors.entrySet()) {
			if (entry.getKey() instanceof CliConnectionMethod) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public CoreErrorAdapter getFileTransferError() {
		for (Map.Entry<ConnectionItem, ConnectionException> entry : errors.entrySet()) {
			if (entry.getKey() instanceof FileTransferMethod) {
				return entry.getValue();
			}
		}
		return null;
	}
}
