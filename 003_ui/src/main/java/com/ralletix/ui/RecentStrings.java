package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import com.ralletix.core.ModelListener;
import com.ralletix.core.ObservableModel;

/**
 * A collection of the recently used values.
 * The collection is identified by a name, which maps to the preference holding
 * its capacity.
 */
@XmlRootElement(name = "recents")
@XmlAccessorType(XmlAccessType.FIELD)
class RecentStrings implements ObservableModel<String> {

	/**
	 * A unique name of a collection of this object's kind
	 */
	@XmlAttribute(name = "name")
	private String name;

	/**
	 * The recently used strings
	 */
	@XmlElement(name = "string")
	private List<String> strings;

	/**
	 * The set of listeners to this model
	 */
	@XmlTransient
	private final Set<ModelListener<String>> listeners = new LinkedHashSet<ModelListener<String>>(2);

	/**
	 * This field is not serialized and must be set through setParent before add, because add saves
	 * through it.
	 */
	@XmlTransient
	private RecentlyUsedValues parent;

	/**
	 * No-argument constructor for JAXB; strings stays null until unmarshalling fills it.
	 */
	@SuppressWarnings("unused")
	private RecentStrings() {
	}

	/**
	 * A collection of recently used strings.
	 * 
	 * @param name
	 *            the kind of objects' collection, which maps to a
	 *            "recently used values" preference
	 */
	RecentStrings(String name) {
		super();
		if (name == null) {
			throw new NullPointerException(this.getClass().getSimpleName()
					+ ": missing name");
		}
		this.name = name;
		this.initStrings();
	}
	
	/**
	 * Initializes the strings list
	 */
	private void initStrings() {
		// The capacity only sizes the initial list; add enforces the limit.
		this.strings = new ArrayList<String>(getCapacity());
	}

	/**
	 * @return the kind of objects' collection
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the maximum capacity of the RecentStrings
	 */
	public int getCapacity() {
		// The name must appear in RecentlyUsedValues.limitKeys. The limit is read from the
		// preference store on every call, so a changed limit applies on the next add.
		String keyName = RecentlyUsedValues.limitKeys.get(getName());
		if (keyName == null) {
			throw new IllegalStateException(String.format(
					"RecentStrings %s: name not defined in RECENT_LIMIT_PREFERENCE_NAMES", getName()));
		}
		return RalletixUi.getDefault().getPreferenceStore().getInt(keyName);
	}

	/**
	 * @return the parent
	 */
	private RecentlyUsedValues getParent() {
		if (this.parent == null) {
			throw new IllegalStateException(String.format(
					"RecentStrings %s: has no parent", getName()));
		}
		return this.parent;
	}

	/**
	 * @param parent the parent to set
	 */
	final void setParent(RecentlyUsedValues parent) {
		this.parent = parent;
	}

	/**
	 * @return the recently used strings list
	 */
	private List<String> getStringList() {
		if (this.strings == null) {
			throw new IllegalStateException(String.format(
					"RecentStrings %s: has no strings", getName()));
		}
		return this.strings;
	}
	
	/**
	 * The returned list is a read-only view, not a copy, so later adds show through it.
	 */
	@Override
	public List<String> getItems() {
		// unmodifiable, nobody can alter it accidentally
		return Collections.unmodifiableList(getStringList());
	}

	/**
	 * @param value
	 *            a value which have been recently used. The value will be moved
	 *            to the beginning of the list. If the list's size exceeds the
	 *            capacity, the list will be reduced by removing the tail
	 *            elements beginning with capacity-th
	 */
	@Override
	public void add(String value) {
		// Removing first keeps the values unique: re-adding an existing value moves it to the
		// front. For example, [b, a, c] plus a gives [a, b, c].
		this.getStringList().remove(value);
		this.getStringList().add(0, value);
		int capacity = this.getCapacity();
		// Drops the oldest entries from the tail. With capacity 3, [d, a, b, c] becomes [d, a, b].
		// A capacity of zero or less empties the list.
		while (this.getStringList().size() > capacity
				&& !this.getStringList().isEmpty()) {
			this.getStringList().remove(this.getStringList().size() - 1);
		}
		// Saves before listeners are notified. With no parent set this throws after the list has
		// already changed.
		this.getParent().save();
		// Notify listeners
		for (ModelListener<String> listener : this.listeners) {
			listener.modelChanged(this, value);
		}
	}

	/**
	 * Adds a listener for all objects added to this RecentStrings
	 */
	@Override
	public void addListener(ModelListener<String> listener) {
		// The LinkedHashSet ignores a duplicate listener and notifies listeners in the order they
		// were added.
		this.listeners.add(listener);
	}

	/**
	 * Removes a listener for all objects added to this RecentStrings
	 */
	@Override
	public void removeListener(ModelListener<String> listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Trims the strings list to the capacity of the RecentStrings
	 */
	private void trimToCapacity() {
		int capacity = this.getCapacity();
		while (this.getStringList().size() > capacity
				&& !this.getStringList().isEmpty()) {
			this.getStringList().remove(this.getStringList().size() - 1);
		}
	}

	/**
	 * Initializes the strings list if it is missing
	 */
	private void ensureStrings() {
		if (this.strings == null) {
			this.initStrings();
		}
	}

}
