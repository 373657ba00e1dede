package com.ralletix.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A property whose value is kept in plain text with its bag.
 */
@XmlType(name = "string")
@XmlAccessorType(XmlAccessType.FIELD)
public class StringProperty extends LocalProperty {

	/**
	 * The value is saved as a plain attribute of the bag's XML, unlike SecureProperty, which saves
	 * only an id.
	 */
	@XmlAttribute(name = "value")
	private String value;

	/**
	 * Used by JAXB.
	 */
	protected StringProperty() {
	}

	/**
	 * @param key the key
	 * @param value the value; <code>null</code> clears the property
	 */
	public StringProperty(String key, String value) {
		super(key);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	protected LocalProperty copy() {
		// Unlike a SecureProperty copy, this copy keeps the value.
		return new StringProperty(getKey(), value);
	}
}
