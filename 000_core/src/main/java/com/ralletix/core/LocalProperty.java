package com.ralletix.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A property held in a {@link PropertyBag} and saved with it as XML. The concrete kinds are
 * {@link StringProperty} and {@link SecureProperty}; a JAXB context that reads a bag must know
 * both.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class LocalProperty implements PropertyEntry {

	/**
	 * Saved as the XML attribute "key". Renaming it would make bags saved earlier lose their keys
	 * when read.
	 */
	@XmlAttribute(name = "key")
	private String key;

	/**
	 * Used by JAXB.
	 */
	protected LocalProperty() {
	}

	/**
	 * @param key the key
	 */
	protected LocalProperty(String key) {
		if (key == null) {
			// Only this constructor rejects a null key. The one used by JAXB leaves the key null
			// until the XML is read.
			throw new NullPointerException(getClass().getSimpleName() + ": missing key"); //$NON-NLS-1$
		}
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * @return a copy of this property
	 */
	protected abstract LocalProperty copy();
}
