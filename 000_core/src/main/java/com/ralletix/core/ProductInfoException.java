package com.ralletix.core;

/**
 * Thrown when a fact about the product, such as its version, is not available.
 */
public class ProductInfoException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * The reasons.
	 */
	public enum Reason implements HelpableMessage {

		/** The core does not run as an OSGi bundle. */
		NOT_A_BUNDLE("The product version is not available: the core does not run as a bundle"); //$NON-NLS-1$

		private final MessageDetails details;

		Reason(String message) {
			// Each reason keeps its text in MessageDetails, which answers the message, the short
			// message and the help context.
			this.details = new MessageDetails(message);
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

	/**
	 * @param reason why the information is not available
	 */
	public ProductInfoException(Reason reason) {
		// No params are passed, so MessageException.format returns the reason's text unchanged.
		super(reason);
	}
}
