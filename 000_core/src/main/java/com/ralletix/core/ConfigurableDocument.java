package com.ralletix.core;

/**
 * Listens to the changes of a configuration model.
 */
public interface ConfigurableDocument {

	/** @param part the part added */
	void onPartAdded(ConfigElement part);

	/** @param part the part whose text or locations changed */
	void onPartUpdated(ConfigElement part);

	/** @param part the part removed */
	void onPartRemoved(ConfigElement part);

	/**
	 * @param part     the parent
	 * @param location where the child was added
	 */
	void onChildAdded(ConfigElement part, ConfigurationLocation location);

	/**
	 * @param part     the parent
	 * @param location where the child was removed
	 */
	void onChildRemoved(ConfigElement part, ConfigurationLocation location);

	/** @param part a section taken out of its model */
	void onDetached(ConfigSection part);

	/** Every part of the model was replaced (e.g. the text was parsed again). */
	void onPartsReset();
}
