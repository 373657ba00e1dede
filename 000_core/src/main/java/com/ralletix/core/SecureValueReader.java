package com.ralletix.core;

/**
 * Reads values from secure storage; the user interface plug-in provides it.
 */
public interface SecureValueReader {

	/**
	 * Reads the value of an entry from secure storage and sets it on the entry.
	 *
	 * @param entry the entry to read
	 * @throws SecureValueException if no encrypted value is stored for the entry
	 */
	void readSecureValue(SecureValue entry);
}
