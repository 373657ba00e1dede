/*
 * Tests the connection to one router's device and writes the outcome to the plugin log as one
 * status with children. run first reads the device-editor infos and fills in a missing device
 * type. It then lets ConnectionTester probe the device access, and the success or failure becomes
 * the top-level status. Each non-INFO error or warning item the tester collected is added as a
 * child, and the short error text stays available through getErrorMessage.
 */
package com.ralletix.ui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.AddressFormatter;
import com.ralletix.core.ConnectionItem;
import com.ralletix.core.ConnectionTestException;
import com.ralletix.core.ConnectionTester;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogUtil;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

public class ConnectionTestRunnable implements IRunnableWithProgress {

	private static final Logger logger = LoggerFactory.getLogger(ConnectionTestRunnable.class);
	
	private final Router router;
	private final ConnectionTester connection = new ConnectionTester();
	/**
	 * Stays null after a successful test; otherwise holds the tester's short message or, failing
	 * that, the formatted exception text.
	 */
	private String errorMessage;

	public ConnectionTestRunnable(Router router) {
		if (router == null) {
			throw new NullPointerException(this.getClass().getSimpleName() + ": missing router");
		}

		this.router = router;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		// Ten units in total: one is spent reading the router infos, and the remaining units go to
		// the connection test through this same sub-monitor.
		SubMonitor sub = SubMonitor.convert(monitor, 10);
		MultiStatus multiStatus;

		try {
			RouterInfo[] infos = EditRouterProxy.getRouterInfos(sub.newChild(1));
			// A router of no type yet is discovered as one of the first device editor's type.
			if (Strings.isEmpty(router.getDeviceType()) && infos.length > 0) {
				router.setDeviceType(infos[0].getDeviceType());
			}
			
			try {
				connection.testConnection(router.getDeviceAccess(), sub);
			}
			catch (ConnectionTestException e) {
				// Set before rethrowing so that the outer catch keeps this short message instead
				// of replacing it with the generic exception text.
				errorMessage = e.getShortMessage();
				throw e;
			}

			String okmsg = String.format("Connection to %s successful", getResolvedAddress());
			multiStatus = new SeverityStatus(IStatus.OK, "com.ralletix.ui", okmsg, null);
		}
		catch (Exception e) {
			if (errorMessage == null) {
				errorMessage = ExceptionFormatter.format(e);
			}

			LogUtil.logWarning(logger, e);
			multiStatus = new SeverityStatus(IStatus.ERROR, "com.ralletix.ui", errorMessage, e);
		}

		// error/warning messages
		List<ConnectionItem> items = new ArrayList<ConnectionItem>();
		items.addAll(connection.getErrorItems());
		items.addAll(connection.getWarningItems());

		for (ConnectionItem item : items) {
			Severity severity = connection.getSeverity(item);

			if (Severity.INFO != severity) {
				String msg = connection.getMessage(item);
				Exception e = connection.getCause(item);

				// An item with a cause takes its context from the attached exception, so the
				// display name is prefixed only when there is no cause; e.g. display name R1 and
				// message timeout give "R1: timeout".
				if (e == null) {
					msg = String.format("%s: %s", item.getDisplayName(), msg); // add display-name
				}

				int sev = Severities.toStatusSeverity(severity);
				IStatus rs = new Status(sev, "com.ralletix.ui", msg, e);
				multiStatus.add(rs);
			}
		}

		RalletixUi.getDefault().getLog().log(multiStatus);
	}

	public Router getRouter() {
		return router;
	}

	public ConnectionTester getConnection() {
		return connection;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Resolves the "address" local property and formats the resulting InetAddress; if the host
	 * cannot be resolved, a warning is logged and the raw property value is returned.
	 */
	public String getResolvedAddress() {
		String address = router.getLocalProperties().getProperty("address");

		try {
			InetAddress addr = InetAddress.getByName(address);
			String formatted = AddressFormatter.formatAddress(addr);
			return formatted;
		}
		catch (UnknownHostException e) {
			LogUtil.logWarning(logger, e);
			return address;
		}
	}

}
