/*
 * Property page for a router file or router element. It finds the router once and lays out a
 * details section, if there is a router, above a read-only location field; both are refreshed each
 * time visibility changes. The Reset from router button reloads the details after a connection
 * test to the entered address. While the details fail validation, OK and leaving the page are
 * refused; OK writes the details onto the router and saves it.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.RouterType;

public class RouterPropertyPage2 extends PropertyPage
		implements
			RouterPageHost,
			IWorkbenchPropertyPage {
	public static final String LOCATION = "location";
	public static final String RESET_FROM_ROUTER = "resetFromRouter";

	private static final Logger logger = LoggerFactory
			.getLogger(RouterPropertyPage2.class);

	/**
	 * Loaded lazily by getRouter; loaded becomes true after the first attempt, even a failed one,
	 * so the lookup runs only once.
	 */
	private Router router;
	private boolean loaded = false;

	RouterDetailsSection routerEditor;

	private Text locationText;

	@Override
	public Router getRouter() {
		// A Router element is stored inside getFile, which then returns null and skips the lookup.
		// Otherwise the file must pass isRouterFile before a router is looked up for it. A
		// CoreException is logged and leaves router null.
		if (!loaded) {
			IFile file = getFile();
			try {
				if (file != null && RouterManager.isRouterFile(file)) {
					router = RouterManager.getOrDiscoverInstance()
							.getRouterForFile(file);
				}
			} catch (CoreException e) {
				RalletixUi.log(logger, LogLevel.ERROR, e);
			}
			loaded = true;
		}
		return router;
	}

	/**
	 * Besides finding the file, this stores a Router element into router. A RouterResource gives
	 * its router file, and any other element is asked for an IFile adapter.
	 */
	private IFile getFile() {
		IFile file = null;

		if (getElement() instanceof Router) {
			router = (Router) getElement();
		} else if (getElement() instanceof RouterResource) {
			file = ((RouterResource) getElement()).getRouterFile();
		} else {
			Object adap;
			if ((adap = getElement().getAdapter(IFile.class)) instanceof IFile) {
				file = (IFile) adap;
			}
		}
		return file;
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.ralletix.ui.router_properties");

		ScrolledComposite top = new ScrolledComposite(parent, SWT.V_SCROLL);

		Composite body = new Composite(top, SWT.NONE);
		GridLayout gl = new GridLayout(getGridColumns(), false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		body.setLayout(gl);
		body.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		initializeDialogUnits(body);

		// Without a router only the location field appears, and validation, save, defaults and
		// reset all skip the editor.
		if (getRouter() != null) {
			routerEditor = new RouterDetailsSection(this);
			routerEditor.createContents(body);
		}

		Label locLabel = new Label(body, SWT.NONE);
		locLabel.setText("Location");

		locationText = new Text(body, SWT.BORDER | SWT.MULTI);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		locationText.setLayoutData(data);
		locationText.setEditable(false);
		TextSelectionHandler.attach(locationText);
		HelpUtil.setHelpAndKey(locationText, getHelpId(), LOCATION);

		top.setContent(body);
		return top;
	}

	@Override
	protected void contributeButtons(Composite parent) {

		// We need a column for the button
		GridLayout layout = (GridLayout) parent.getLayout();
		// The button bar's grid needs one more column for each added button, or the button would
		// wrap to a new row.
		layout.numColumns++;

		int widthHint = convertHorizontalDLUsToPixels(61);

		Button button = new Button(parent, SWT.PUSH);
		button.setText("&Reset from router");

		Dialog.applyDialogFont(button);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.addSelectionListener(new ResetButtonListener(this));

		HelpUtil.setHelpAndKey(button, getHelpId(), RESET_FROM_ROUTER);

		super.contributeButtons(parent);
	}

	private boolean isRouterValid() {
		// With no router there is no details section, so there is nothing to validate.
		return routerEditor == null || routerEditor.validatePage(true);
	}

	public void refresh() {
		if (routerEditor != null) {
			routerEditor.loadFrom(getRouter());
		}

		IResource resource = null;

		if (getRouter() != null) {
			resource = getRouter().getRouterResource();

			RouterType rt = getRouter().getDeviceDefinition();

			// The title is looked up in the message bundle under the router type's key.
			setTitle(com.ralletix.ui.Messages.getBundle().getString(
					rt.getRouterTypeKey()));
			setImageDescriptor(RalletixUi.getDefault().getImageRegistry()
					.getDescriptor(getRouter().getImageId()));

		} else if (getFile() != null) {
			resource = getFile();
		}

		// makeRelative drops the leading slash, so /proj/dir/file shows as proj/dir/file. With
		// neither a router nor a file, the field keeps its text.
		if (resource != null) {
			locationText.setText(resource.getFullPath().makeRelative()
					.toString());
		}
	}

	@Override
	public boolean okToLeave() {
		if (!isRouterValid())
			return false;
		return super.okToLeave();
	}

	@Override
	public boolean performOk() {
		// Returning false keeps the dialog open; a failed save is logged and also keeps it open,
		// after the details were already written onto the router.
		if (!isRouterValid())
			return false;
		if (routerEditor == null)
			return super.performOk();
		routerEditor.saveTo(getRouter());
		try {
			getRouter().save(null);
		} catch (Exception e) {
			RalletixUi.log(logger, LogLevel.ERROR, e);
			return false;
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		if (routerEditor != null) {
			routerEditor.restoreDefaults();
		}
		super.performDefaults();
	}

	@Override
	public DialogPage getDialogPage() {
		return this;
	}

	@Override
	public String getHelpId() {
		return "com.ralletix.ui.router_properties";
	}

	/**
	 * Tests a connection to the router built from the editor's address, running in the UI thread
	 * with cancelling allowed. On success it marks the router as existing and loads its details
	 * into the editor. A thrown failure or a reported error message becomes the page's error
	 * message and skips loading.
	 */
	void reloadRouter() {

		// Nothing happens without a router, or until the editor has a usable address.
		if (routerEditor == null || !routerEditor.isAddressReady()) {
			return;
		}

		final Router r = routerEditor.getAddress();

		ConnectionTestRunnable rb = new ConnectionTestRunnable(r);
		try {
			PlatformUI.getWorkbench().getProgressService()
					.run(false, true, rb);
		} catch (InvocationTargetException e) {
			setErrorMessage(ExceptionFormatter.format(e.getTargetException()));
			return;
		} catch (InterruptedException e) {
			setErrorMessage(ExceptionFormatter.format(e));
			return;
		}

		if (rb.getErrorMessage() != null) {
			setErrorMessage(rb.getErrorMessage());
			return;
		}

		routerEditor.setRouterExists(true);
		routerEditor.loadFrom(r);
	}

	@Override
	public void setVisible(boolean visible) {
		refresh();
		super.setVisible(visible);
	}

	@Override
	public int convertHorizontalDLUsToPixels(int dlus) {
		return super.convertHorizontalDLUsToPixels(dlus);
	}

	@Override
	public int convertVerticalDLUsToPixels(int dlus) {
		return super.convertVerticalDLUsToPixels(dlus);
	}

	@Override
	public int getGridColumns() {
		return 2;
	}

	@Override
	public IRunnableContext getRunnableContext() {
		// A new progress dialog on this page's shell for each call.
		return new ProgressMonitorDialog(getShell());
	}

}
