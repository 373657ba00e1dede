/*
 * Builds labelled address, user, password and timeout fields on a host page's grid and fills them
 * from the page's router. It validates them on each edit and pushes the error message and validity
 * flag back to the host page. Edits validate without address verification; isValid adds the
 * HostAddresses check. The fields exist only after createContents, so methods that read them need
 * it first. The updatingFields flag suppresses validation while fields are filled in code.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.ralletix.core.HostAddresses;
import com.ralletix.core.InvalidAddressException;
import com.ralletix.core.PropertyAccessException;
import com.ralletix.core.StringProperty;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.Strings;

/**
 * UI and model logic for the "Connection" section of various router
 * property pages.
 */
public class RouterConnectionSection {

	public static final String ADDRESS_PROPERTY = "address";

	public static final String USER_NAME = "userName";

	public static final String PASSWORD_PROPERTY = "password";

	public static final String CONNECTION_TIMEOUT_PROPERTY = "connectionTimeout";

	private RouterPageHost propertiesPage;
	private boolean validationEnabled = true;
	private boolean passwordOptional = false;
	/**
	 * Package-visible so AddressFocusLostListener can reattach the selection handler after
	 * focusAddress changes it.
	 */
	Text addressText;
	private Text userNameText;
	private Text passwordText;
	private Text timeoutText;
	/**
	 * Set while loadProperties and resetConnectionTimeout write the fields, so the shared modify
	 * listener skips validation; package-visible for that listener.
	 */
	boolean updatingFields = false;
	/**
	 * This one listener instance is shared by all four fields.
	 */
	private ModifyListener modifyListener = new ModifyTextListener(this);

	public RouterConnectionSection(RouterPageHost routerPropertiesPage) {
		if (routerPropertiesPage == null)
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing routerPropertiesPage");
		this.propertiesPage = routerPropertiesPage;
	}

	public void createContents(Composite top) {
		// Each label takes one grid column and its field spans the rest, so a three-column host
		// gives each field a span of two.
		int span = propertiesPage.getGridColumns() - 1;
		// Label for Address
		Label label = new Label(top, SWT.NONE);
		label.setText("Hostname/IP &Address");
		// Text field for Address
		addressText = new Text(top, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		data.widthHint = propertiesPage.convertHorizontalDLUsToPixels(IDialogConstants.ENTRY_FIELD_WIDTH);
		addressText.setLayoutData(data);
		TextSelectionHandler.attach(addressText);
		HelpUtil.setHelpAndKey(addressText, propertiesPage.getHelpId(), ADDRESS_PROPERTY);
		addressText.addModifyListener(modifyListener);
		// Label for user name
		label = new Label(top, SWT.NONE);
		label.setText("Login &user");
		// Text field for user name
		userNameText = new Text(top, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		data.widthHint = propertiesPage.convertHorizontalDLUsToPixels(IDialogConstants.ENTRY_FIELD_WIDTH);
		userNameText.setLayoutData(data);
		TextSelectionHandler.attach(userNameText);
		HelpUtil.setHelpAndKey(userNameText, propertiesPage.getHelpId(), USER_NAME);
		userNameText.addModifyListener(modifyListener);
		// Label for password
		label = new Label(top, SWT.NONE);
		label.setText("&Password");
		// Text field for password
		passwordText = new Text(top, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		data.widthHint = propertiesPage.convertHorizontalDLUsToPixels(IDialogConstants.ENTRY_FIELD_WIDTH);
		passwordText.setLayoutData(data);
		TextSelectionHandler.attach(passwordText);
		HelpUtil.setHelpAndKey(passwordText, propertiesPage.getHelpId(), PASSWORD_PROPERTY);
		passwordText.addModifyListener(modifyListener);
		// Label for timeout
		label = new Label(top, SWT.NONE);
		label.setText("&Connection timeout (ms)");
		// Text field for timeout
		timeoutText = new Text(top, SWT.SINGLE | SWT.BORDER);
		// Unlike the other fields, the timeout field is not stretched horizontally and gets a
		// fixed width of 100 dialog units.
		data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = span;
		data.widthHint = propertiesPage.convertHorizontalDLUsToPixels(100);
		timeoutText.setLayoutData(data);
		timeoutText.addModifyListener(modifyListener);
		HelpUtil.setHelpAndKey(timeoutText, propertiesPage.getHelpId(), CONNECTION_TIMEOUT_PROPERTY);
		TextSelectionHandler.attach(timeoutText);
		// load field values
		loadProperties(propertiesPage.getRouter());
	}

	public void setFocus() {
		focusAddress(false);
	}

	/**
	 * With the flag set, the usual selection handler is detached, the text is selected by the mode
	 * named in a preference, and a one-shot focus-lost listener restores the handler afterwards.
	 */
	public void focusAddress(boolean attemptGetFromClipboard) {
		addressText.setFocus();
		if (attemptGetFromClipboard) {
			IPreferenceStore store = RalletixUi.getDefault().getPreferenceStore();
			// Enum valueOf throws IllegalArgumentException if the stored preference names no
			// TextSelectionMode constant.
			TextSelectionMode select = TextSelectionMode.valueOf(store.getString("CopyRouterSelectAddress"));
			TextSelectionHandler.detach(addressText);
			select.select(addressText);
			// Each flagged call adds another listener, and each one removes itself on the first
			// focus loss.
			addressText.addFocusListener(new AddressFocusLostListener(this));
		}
	}

	public String getAddress() {
		return addressText.getText(); 
	}

	public boolean isValidationEnabled() {
		return validationEnabled;
	}

	public void setValidationEnabled(boolean validationEnabled) {
		this.validationEnabled = validationEnabled;
		// Revalidates at once so the host page reflects the new setting.
		validateFields(false);
	}

	public boolean isPasswordOptional() {
		return passwordOptional;
	}

	public void setPasswordOptional(boolean passwordOptional) {
		this.passwordOptional = passwordOptional;
		validateFields(false);
	}

	public boolean isValid() {
		// Only this path asks HostAddresses to verify the address; edits through the modify
		// listener skip that step.
		return validateFields(true);
	}

	/**
	 * Validates the contents of the fields and applies the result. Can be
	 * used for property pages and wizards.
	 */
	final boolean validateFields(boolean attemptDnsVerification) {
		// only validate if turned on. If not on, the field is
		// assumed to be valid.
		if (!isValidationEnabled()) {
			// Clearing the message here also removes any error left by an earlier failed check.
			setErrorMessage(null);
			return applyValidity(true);
		}
		// check address
		String address = addressText.getText(); 
		// The checks run in a fixed order (address, verification, user, password, timeout) and
		// stop at the first failure, so only one error shows at a time.
		if (Strings.isEmpty(address)) {
			setErrorMessage("Enter a hostname or IP address to connect to");
			return applyValidity(false);
		}
		if (attemptDnsVerification) {
			try {
				HostAddresses.verify(address);
			} catch (InvalidAddressException x) {
				setErrorMessage(x.getLocalizedMessage());
				return applyValidity(false);
			}
		}
		// check user name
		if (Strings.isEmpty(userNameText.getText())) {
			setErrorMessage("Enter a user name to log in with");
			return applyValidity(false);
		}
		// check password
		if (Strings.isEmpty(passwordText.getText()) && !passwordOptional) {
			setErrorMessage("Enter a password to log in with (or SSH Private Key)");
			return applyValidity(false);
		}
		// check timeout
		try {
			// Negative values go into the same catch as non-numbers, and 0 is accepted. A blank
			// field or a value above Integer.MAX_VALUE, such as 3000000000, also fails to parse.
			if (Integer.parseInt(timeoutText.getText()) < 0)
				throw new NumberFormatException();
		} catch (NumberFormatException x) {
			setErrorMessage(String.format(	"Connection timeout must be a positive integer, 0-%d", 
												Integer.MAX_VALUE));
			return applyValidity(false);
		}
		// clear any error message and indicate valid state
		setErrorMessage(null);
		return applyValidity(true);
	}

	public Router createProperties() {
		// The detached router is keyed by the current address and then filled from the fields by
		// storeProperties.
		Router router = RouterManager.getOrDiscoverInstance().createDetachedRouter(getAddress());
		storeProperties(router);
		return router;
	}

	/**
	 * Stores values from the fields to the given properties.
	 */
	public void storeProperties(Router router) {
		// reset secure properties node
		RalletixUi.getDefault().resetSecurePreferencesNode();
		// persist address and user name
		StringProperty address = new StringProperty(ADDRESS_PROPERTY, addressText.getText());
		// After the secure preferences node is reset, the address and user name go to plain local
		// properties, while the password goes through setSecureProperty.
		router.getLocalProperties().setProperty(address);
		StringProperty userName = new StringProperty(USER_NAME, userNameText.getText());
		router.getLocalProperties().setProperty(userName);
		// password
		router.setSecureProperty(PASSWORD_PROPERTY, passwordText.getText());
		// timeout
		String timeoutValue = (new Integer(timeoutText.getText())).toString();
		// The text is normalised through Integer, so "007" is stored as "7". It is stored under
		// connectionTimeoutMillis, the key loadProperties reads. Non-numeric text throws
		// NumberFormatException here, so the fields should pass validation first.
		StringProperty timeout = new StringProperty("connectionTimeoutMillis", timeoutValue);
		router.getLocalProperties().setProperty(timeout);
	}

	private void setErrorMessage(String message) {
		// Any informational message is cleared first, so the error, or nothing when the message is
		// null, is what the page shows.
		propertiesPage.setMessage(null, IMessageProvider.NONE);
		propertiesPage.setErrorMessage(message);
	}

	/**
	 * Applies the validity state, and returns it.
	 */
	private boolean applyValidity(boolean valid) {
		// The host's valid flag follows the latest validation result.
		propertiesPage.setValid(valid);
		return valid;
	}

	private void reloadProperties() {
		loadProperties(propertiesPage.getRouter());
	}

	/**
	 * Loads values from the properties into the fields.
	 */
	public void loadProperties(Router router) {
		// Raised for the whole load so that none of the setText calls triggers validation
		// mid-fill; the finally block lowers it even if a property read throws.
		this.updatingFields = true;
		try {
			// If the router has no connectionTimeoutMillis, the timeout falls back to the
			// preference store's value for that key.
			IPreferenceStore store = RalletixUi.getDefault().getPreferenceStore();
			PropertyBag properties = router.getLocalProperties();
			// address and user
			addressText.setText(properties.getProperty(ADDRESS_PROPERTY, ""));
			userNameText.setText(properties.getProperty(USER_NAME, ""));
			// password
			try {
				// If reading the password throws PropertyAccessException, the field is cleared and
				// the user is asked to re-enter it. The address and user name already loaded stay
				// in place.
				passwordText.setText(properties.getProperty(PASSWORD_PROPERTY, ""));
			} catch (PropertyAccessException e) {
				passwordText.setText("");
				setErrorMessage(String.format("Please re-enter password: %s", e.getShortMessage()));
			}
			// timeout
			timeoutText.setText(String.valueOf(properties.getIntProperty("connectionTimeoutMillis",
																		store.getInt("connectionTimeoutMillis"))));
		} finally {
			this.updatingFields = false;
		}
	}

	public void resetConnectionTimeout() {
		this.updatingFields = true;
		try {
			IPreferenceStore store = RalletixUi.getDefault().getPreferenceStore();
			// Restores the timeout field to the preference value without triggering validation,
			// using the same flag as loadProperties.
			timeoutText.setText(String.valueOf(store.getInt("connectionTimeoutMillis")));
		} finally {
			this.updatingFields = false;
		}
	}
}
