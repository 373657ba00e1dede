package com.ralletix.core;

import java.util.EnumSet;
import java.util.Set;

/**
 * Where a location falls in a model: the section holding it, the element next to it, and whether
 * the location lies before, after or over that element. A view also keeps one as a reference to
 * the element it shows, to find that element again after the text was parsed anew.
 *
 * @param <T> the type of the element next to the location
 */
public class InsertResult<T extends ConfigElement> {

	private final ConfigSection container;

	private final T target;

	private final ConfigurationOption relativeLocation;

	private final ConfigurationLocation insertPoint;

	private ConfigElement element;

	/**
	 * An EnumSet holds each option once, so adding one twice changes nothing. Options are never
	 * removed.
	 */
	private final Set<ConfigurationOption> options = EnumSet.noneOf(ConfigurationOption.class);

	/**
	 * @param container        the section holding the location
	 * @param target           the element next to (or over) the location
	 * @param relativeLocation where the location lies relative to the target
	 * @param insertPoint      the location
	 */
	public InsertResult(ConfigSection container, T target, ConfigurationOption relativeLocation, ConfigurationLocation insertPoint) {
		// Nothing is checked. The arguments are kept as given, and the target also becomes the
		// first element referred to.
		this.container = container;
		this.target = target;
		this.relativeLocation = relativeLocation;
		this.insertPoint = insertPoint;
		// getElement returns the target until setElement replaces it, possibly with null. Only
		// element can change after construction.
		this.element = target;
	}

	/** @return the section holding the location */
	public ConfigSection getContainer() {
		return container;
	}

	/** @return the element next to (or over) the location */
	public T getTarget() {
		return target;
	}

	/** @return where the location lies relative to the target */
	public ConfigurationOption getRelativeLocation() {
		return relativeLocation;
	}

	/** @return the location */
	public ConfigurationLocation getInsertPoint() {
		return insertPoint;
	}

	/** @return the element referred to (the target, until another is set) */
	public ConfigElement getElement() {
		return element;
	}

	/** @param element the element referred to now, or null */
	public void setElement(ConfigElement element) {
		this.element = element;
	}

	/** @param option an option for finding the element again, e.g. {@link LocationFactory#FALLBACK_LOCATION} */
	public void addOption(ConfigurationOption option) {
		// Once added, hasOption stays true for this object.
		options.add(option);
	}

	/**
	 * @param option an option
	 * @return true when the option was added
	 */
	public boolean hasOption(ConfigurationOption option) {
		return options.contains(option);
	}
}
