package com.ralletix.core;

/**
 * A notice about a change raised by a source (usually the router session,
 * {@link CommitConfirmSource}) and passed to its listeners, e.g. to the editor's notification
 * bar: a message, optional details, the offline mode it concerns and a help context.
 *
 * @param <T> the type of the source
 */
public class ChangeRequest<T> {

	private final String message;
	private final String category;
	private final Object data;
	private final String offlineMode;
	private final T source;
	/**
	 * The help context and the cancelled flag are the only fields that may change after
	 * construction; everything else is fixed.
	 */
	private String helpContextId;
	private boolean cancelled;

	/**
	 * @param message the message shown
	 * @param category the kind of change, e.g. "protected-edits"; may be null
	 * @param data details shown on request (hover); may be null
	 * @param offlineMode the name of the {@code OfflineMode} the change concerns; may be null
	 * @param source the source of the change; may be null
	 */
	public ChangeRequest(String message, String category, Object data, String offlineMode, T source) {
		this.message = message;
		this.category = category;
		this.data = data;
		this.offlineMode = offlineMode;
		this.source = source;
	}

	public String getMessage() {
		return message;
	}

	public String getCategory() {
		return category;
	}

	public Object getData() {
		return data;
	}

	public String getOfflineMode() {
		return offlineMode;
	}

	public T getSource() {
		return source;
	}

	/**
	 * @return the id of the help context that explains the change, or null
	 */
	public String getHelpContextId() {
		return helpContextId;
	}

	/**
	 * @param helpContextId the id of the help context that explains the change
	 */
	public void setHelpContextId(String helpContextId) {
		this.helpContextId = helpContextId;
	}

	/**
	 * @return whether the change is withdrawn: a notice showing the same message is cleared
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public String toString() {
		// valueOf turns a null message into "null" instead of failing.
		return String.valueOf(message);
	}
}
