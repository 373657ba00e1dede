/*
 * Stand-in for the device editor of a configuration-capable router, which no registry here serves.
 * Its router is a Unix host reached over SSH (generic.core's LoginConnection); its configuration
 * is an indented text file on that host, read over the router's file transfer connection.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPartSite;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.ConnectionSpec;
import com.ralletix.core.DefaultCliMethod;
import com.ralletix.core.DeviceHandle;
import com.ralletix.core.DeviceType;
import com.ralletix.core.RouterInfo;
import com.ralletix.generic.core.LoginConnection;
import com.ralletix.ui.CommitOperation;
import com.ralletix.ui.ConfigWizardPage;
import com.ralletix.ui.ContributionSet;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.EditRouter;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterEditor;
import com.ralletix.ui.RouterFileUtils;
import com.ralletix.ui.SaveRoutersWizard;

/**
 * The device editor of the type "textrouter": one configuration mode, the indented text parser.
 */
public final class TextRouterConfigurator implements EditRouter {

	static final String TYPE = "textrouter"; //$NON-NLS-1$

	private static final TextParser parser = new TextParser();

	private static final DefaultCliMethod platformInfo = new DefaultCliMethod();

	public boolean supportsType(String type) {
		return TYPE.equalsIgnoreCase(type);
	}

	public ConfigurationParser[] findRouters(Router device, IProgressMonitor monitor) {
		return new ConfigurationParser[] { parser };
	}

	public ConfigurationParser findRouter(Router device, IProgressMonitor monitor) {
		return parser;
	}

	public DeviceHandle getRouterState(Router device) {
		return new TextHistory(device);
	}

	public DeviceType getDeviceType() {
		return platformInfo;
	}

	public CommitConfirmSource createEditor(Router device, ConnectionSpec spec, ConfigurationParser router, IProgressMonitor monitor) {
		return new LoginConnection(device.getRouterInfo(), spec, monitor);
	}

	public EditInput createInput(Router device, ConfigurationParser router) {
		return new TextEditInput(device, router);
	}

	public EditInput resolveInput(Commit commit) {
		TextVersionInput input = new TextVersionInput(RouterFileUtils.loadRouter(commit.getOwner().getDevice()), parser, commit);
		// Read at once (one file over SFTP), as the compare actions offer only loaded inputs.
		try {
			input.loadSynchronously(null);
		} catch (CoreException e) {
			input.setStatus(e.getStatus());
		}
		return input;
	}

	public EditInput createInputForPath(IPath path, String routerType) {
		throw new UnsupportedOperationException("A text router edits its router's file only"); //$NON-NLS-1$
	}

	public String getEditorId() {
		return RouterEditor.ID;
	}

	public void attach(SaveRoutersWizard wizard, Router device) {
		for (ConfigWizardPage page : wizard.getOptionPages()) {
			if (page.getName().equals(TYPE)) {
				return;
			}
		}
		TextCommitPage page = new TextCommitPage();
		// The options registered for the router's type (a rollback's) are the page's to start with.
		if (wizard.getConnection(TYPE) != null) {
			page.setTarget(wizard.getConnection(TYPE));
		}
		wizard.getOptionPages().add(page);
	}

	public ContributionSet createPartAdapter(IWorkbenchPartSite site) {
		return new TextActions(site);
	}

	/**
	 * @return the rollback to a commit of the history: its version on the host is the rollback
	 *         point, and the rollback is logged with a comment naming it
	 */
	public CommitOperation describe(Commit commit) {
		return new CommitOperation() {
			public boolean isRollbackPossible() {
				return false;
			}

			public Commit getRollbackPoint() {
				return commit;
			}

			public Commit createRollbackPoint(IProgressMonitor monitor) {
				return commit;
			}

			public CommitOptions applyRollbackPoint(Commit point, boolean rollback) {
				CommitOptions options = new CommitOptions();
				options.setConnectionId(TYPE);
				options.setComment(String.format("%s to version %d", rollback ? "Rollback" : "Commit", point.getSequenceNumber())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return options;
			}
		};
	}

	public RouterInfo getRouterInfo() {
		return new TextRouterInfo();
	}
}
