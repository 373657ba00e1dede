/*
 * Fills a SecureValue with the string stored under its id in the plug-in's secure preferences
 * node. The value is accepted only if present and stored encrypted; otherwise a
 * SecureValueException names the entry's key and id. A StorageException is rethrown as UiException
 * with the formatted cause. One eagerly created instance serves all callers.
 */
package com.ralletix.ui;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.SecureValue;
import com.ralletix.core.SecureValueException;
import com.ralletix.core.SecureValueMessage;
import com.ralletix.core.SecureValueReader;

/**
 * Reads secure preference values. This class is a singleton; to get instance, call {@link #getInstance()}.
 *
 */
public class SecureStorageReader implements SecureValueReader {

    private SecureStorageReader() {
    }

    @Override
    public void readSecureValue(SecureValue entry) {
        String value;
        try {
            ISecurePreferences node = RalletixUi.getDefault().getSecurePreferencesNode();
            value = node.get(entry.getId(), null);
            if (value == null) {
                throw new SecureValueException(SecureValueMessage.NO_ENCRYPTED_VALUE,
                    new Object[] { entry.getKey(), entry.getId() });
            }
            // The value has already been read here, yet one stored in plain form is still
            // rejected.
            if (!node.isEncrypted(entry.getId())) {
                throw new SecureValueException(SecureValueMessage.VALUE_NOT_ENCRYPTED,
                    new Object[] { entry.getKey(), entry.getId() });
            }
        } catch (StorageException exception) {
            throw new UiException(UiMessage.SECURE_STORAGE_GET_FAILURE, exception,
                    new Object[] { entry.getId(), ExceptionFormatter.format(exception) });
        }
        // Reached only when both checks pass, so the entry never receives a null or unencrypted
        // value.
        entry.setValue(value);
    }

    /**
     * @return the singleton instance of this class
     */
    public static SecureStorageReader getInstance() {
        return instance;
    }

    private static final SecureStorageReader instance = new SecureStorageReader();
}
