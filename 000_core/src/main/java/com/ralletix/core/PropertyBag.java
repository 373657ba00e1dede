package com.ralletix.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The properties of one owner (a router), saved as XML with it. Plain values are held in the bag;
 * secure values are held in secure storage and read through the bag's {@link SecureValueReader}
 * each time they are asked for. A bag read from XML has no owner until
 * {@link #setOwner(String, SecureValueReader)} is called.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PropertyBag implements PropertySource {

	/**
	 * Each entry is saved as a "property" element. It is read through getEntries, since
	 * unmarshalling can leave the field null.
	 */
	@XmlElement(name = "property")
	private List<LocalProperty> properties = new ArrayList<>();

	@XmlTransient
	private String owner;

	@XmlTransient
	private SecureValueReader reader;

	/**
	 * Used by JAXB.
	 */
	protected PropertyBag() {
	}

	/**
	 * @param owner the name of the owner, used in messages
	 * @param reader reads the secure values
	 */
	public PropertyBag(String owner, SecureValueReader reader) {
		setOwner(owner, reader);
	}

	/**
	 * Gives the bag a new owner, as when the properties were copied from another.
	 *
	 * @param owner the name of the owner, used in messages
	 * @param reader reads the secure values
	 */
	public void setOwner(String owner, SecureValueReader reader) {
		// Both are required, so a bag that has an owner always has a reader for its secure values.
		if (owner == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing owner"); //$NON-NLS-1$
		}
		if (reader == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing reader"); //$NON-NLS-1$
		}
		this.owner = owner;
		this.reader = reader;
	}

	/**
	 * @return a bag with copies of this bag's properties and the same owner
	 */
	public PropertyBag copy() {
		PropertyBag result = new PropertyBag();
		// The reader is shared. The list is new, so adding or removing properties in the copy
		// leaves this bag unchanged.
		result.owner = owner;
		result.reader = reader;
		for (LocalProperty property : getEntries()) {
			result.properties.add(property.copy());
		}
		return result;
	}

	/**
	 * Sets a property, replacing any property of the same key.
	 *
	 * @param property the property
	 */
	public void setProperty(LocalProperty property) {
		// Removed first, so each key has at most one entry. The new property goes to the end of
		// the list and of the saved XML.
		removeProperty(property.getKey());
		getEntries().add(property);
	}

	/**
	 * Removes a property; nothing happens if it is not set.
	 *
	 * @param key the key
	 */
	public void removeProperty(String key) {
		// Removes every entry with the key, duplicates read from XML included.
		for (Iterator<LocalProperty> it = getEntries().iterator(); it.hasNext();) {
			if (it.next().getKey().equals(key)) {
				it.remove();
			}
		}
	}

	@Override
	public String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * A secure property is read from secure storage.
	 *
	 * @throws SecureValueException if secure storage holds no encrypted value for it
	 * @throws IllegalStateException if a secure property is asked for before the bag has an owner
	 */
	@Override
	public String getProperty(String key, String defaultValue) {
		// The first entry with the key wins.
		LocalProperty property = find(key);
		if (property == null) {
			return defaultValue;
		}
		if (property instanceof SecureProperty) {
			if (reader == null) {
				throw new IllegalStateException(String.format(
						"Secure property %s read from a property bag without owner", key)); //$NON-NLS-1$
			}
			// Read from secure storage on every call, so a changed stored value is picked up.
			reader.readSecureValue((SecureProperty) property);
		}
		String value = property.getValue();
		// A null value falls back to the default, just as a missing property does.
		return value != null ? value : defaultValue;
	}

	@Override
	public int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key, null);
		if (Strings.isEmpty(value)) {
			return defaultValue;
		}
		// Surrounding spaces are trimmed: " 42 " gives 42. Text that is no integer throws
		// NumberFormatException instead of giving the default.
		return Integer.parseInt(value.trim());
	}

	/**
	 * @return the properties whose values are kept in secure storage
	 */
	public List<SecureProperty> getSecureProperties() {
		// A new list on each call. Values are not read, so secure storage is not touched.
		List<SecureProperty> result = new ArrayList<>();
		for (LocalProperty property : getEntries()) {
			if (property instanceof SecureProperty) {
				result.add((SecureProperty) property);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Shows a null owner for a bag read from XML that has not been given one.
		return String.format("%s properties of %s", Integer.valueOf(getEntries().size()), owner); //$NON-NLS-1$
	}

	private LocalProperty find(String key) {
		for (LocalProperty property : getEntries()) {
			if (property.getKey().equals(key)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * A bag read from XML without properties has no list.
	 */
	private List<LocalProperty> getEntries() {
		if (properties == null) {
			properties = new ArrayList<>();
		}
		return properties;
	}
}
