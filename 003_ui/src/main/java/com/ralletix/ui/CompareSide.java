/*
 * Holds one side of a comparison: the document provider, the required edit input and an optional
 * target. The edit input's validity sets the initial editable flag. The description uses the
 * target's name when a target is present, and otherwise the tool tip of the input's configuration
 * type.
 */
package com.ralletix.ui;

/**
 * Class CompareSide.
 *
 */
public class CompareSide {
	
	private final ConfigurationDocumentProvider contentProvider;
	private final EditInput editInput;
	private final com.ralletix.core.ConfigurationTarget descriptor;
	/**
	 * Only the protected no-argument constructor keeps this default of true; the main constructor
	 * replaces it with the input's validity.
	 */
	private boolean editable			= true;

	public CompareSide(ConfigurationDocumentProvider provider, EditInput input, com.ralletix.core.ConfigurationTarget descriptor) {
		super();
		this.contentProvider = provider;
		// The input is checked before assignment because getDescription and the editable flag both
		// dereference it.
		if(input == null) throw new NullPointerException(
			this.getClass().getSimpleName() + ": missing editInput");
		this.editInput = input;
		editable = input.isValid();
		this.descriptor = descriptor;
	}

	public CompareSide(ConfigurationDocumentProvider provider, EditInput input) {
		// With a null descriptor, getDescription falls back to the configuration type's tool tip.
		this(provider, input, null);
	}

	/**
	 * Leaves all three fields null and editable at true, so the getters return null until a
	 * subclass overrides them.
	 */
	protected CompareSide() {
		this.contentProvider = null;
		this.editInput = null;
		this.descriptor = null;
	}

	/**
	 * @return the provider
	 */
	public ConfigurationDocumentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * @return the editInput
	 */
	public EditInput getEditInput() {
		return editInput;
	}

	/**
	 * @return the descriptor
	 */
	public com.ralletix.core.ConfigurationTarget getDescriptor() {
		return descriptor;
	}

	public String getDescription() {
		if(getDescriptor() != null) return getDescriptor().getName();
		return getEditInput().getConfigurationType().getToolTipText();
	}

	/**
	 * Sub-classes may override.
	 * 
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sub-classes may override.
	 * 
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String toString() {
		return getDescription();
	}

}
