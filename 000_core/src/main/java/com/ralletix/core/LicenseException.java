package com.ralletix.core;

/**
 * Thrown when no valid licence is installed. Besides the message, it has a detail (what was found,
 * for a tooltip) and a help context that explains what to do.
 */
public class LicenseException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * Each reason appends its anchor to this prefix, so "no_license" gives the help id
	 * "com.ralletix.ui.licensing_preferences.no_license". MALFORMED, NOT_VERIFIABLE and
	 * INVALID_SIGNATURE share "invalid_license" and open the same help page.
	 */
	private static final String HELP_ID = "com.ralletix.ui.licensing_preferences."; //$NON-NLS-1$

	/**
	 * Why a licence is refused.
	 */
	public enum Reason implements HelpableMessage {

		/** No licence file is installed. */
		NO_LICENSE("No licence is installed", "no_license"), //$NON-NLS-1$ //$NON-NLS-2$

		/** The licence file cannot be read as a licence. Parameter: what is wrong. */
		MALFORMED("The installed licence file is not a valid licence: %s", "invalid_license"), //$NON-NLS-1$ //$NON-NLS-2$

		/** The licence cannot be checked, because the maker's verification key is missing. */
		NOT_VERIFIABLE("The licence cannot be verified: this installation has no licence verification key", //$NON-NLS-1$
				"invalid_license"), //$NON-NLS-1$

		/** The signature of the licence does not verify. */
		INVALID_SIGNATURE("The installed licence is not signed by Ralletix", "invalid_license"), //$NON-NLS-1$ //$NON-NLS-2$

		/** The licence has expired. Parameter: the expiry date. */
		EXPIRED("The licence expired on %s", "expired_license"); //$NON-NLS-1$ //$NON-NLS-2$

		private final MessageDetails details;

		Reason(String message, String helpAnchor) {
			// No short message is given, so getShortMessage returns the full template with its
			// "%s" placeholder still in it.
			this.details = new MessageDetails(message, null, HELP_ID + helpAnchor);
		}

		@Override
		public String getMessage() {
			return details.getMessage();
		}

		@Override
		public String getShortMessage() {
			return details.getShortMessage();
		}

		@Override
		public String getHelpContextId() {
			return details.getHelpContextId();
		}
	}

	private final Reason reason;

	private final String detail;

	/**
	 * @param reason why the licence is refused
	 * @param detail what was found, such as the licence file's path
	 * @param cause the underlying failure, may be <code>null</code>
	 * @param params the values for the placeholders of the reason's message
	 */
	public LicenseException(Reason reason, String detail, Throwable cause, Object... params) {
		// The params fill the reason's placeholders: one value for MALFORMED and EXPIRED, none for
		// the others.
		super(reason, cause, params);
		this.reason = reason;
		this.detail = detail;
	}

	/**
	 * @return why the licence is refused
	 */
	public Reason getReason() {
		return reason;
	}

	/**
	 * @return what was found, such as the licence file's path
	 */
	public String getDetail() {
		return detail;
	}
}
