package com.ralletix.core;

/**
 * A value kept in the platform's secure storage, such as a password. The entry names the value
 * by its id; a {@link SecureValueReader} fetches the value into it.
 */
public interface SecureValue {

	/**
	 * @return the key of the property the value belongs to
	 */
	String getKey();

	/**
	 * @return the id under which secure storage keeps the value
	 */
	String getId();

	/**
	 * @param value the value read from secure storage
	 */
	void setValue(String value);
}
