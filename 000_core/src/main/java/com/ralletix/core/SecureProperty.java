package com.ralletix.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A property whose value is kept in secure storage: its bag saves only the id under which the
 * value is stored, and reads the value through a {@link SecureValueReader} when it is asked for.
 */
@XmlType(name = "secure")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecureProperty extends LocalProperty implements SecureValue {

	@XmlAttribute(name = "id")
	private String id;

	/**
	 * Never written to XML: the bag saves only the id, and the value exists only after a read from
	 * secure storage.
	 */
	@XmlTransient
	private String value;

	/**
	 * Used by JAXB.
	 */
	protected SecureProperty() {
	}

	/**
	 * @param key the key
	 * @param id the id of the value in secure storage
	 */
	public SecureProperty(String key, String id) {
		super(key);
		if (id == null) {
			// Without an id, the value could never be found in secure storage again.
			throw new NullPointerException(getClass().getSimpleName() + ": missing id"); //$NON-NLS-1$
		}
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return the value last read from secure storage, or <code>null</code> if it was not read
	 */
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	protected LocalProperty copy() {
		// The copy carries the key and the id but not the value read, so it has to be read again.
		return new SecureProperty(getKey(), id);
	}
}
