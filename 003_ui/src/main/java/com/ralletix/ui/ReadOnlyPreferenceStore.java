/*
 * Wraps another preference store and exposes only its defaults. Each plain getter answers with the
 * wrapped store's matching getDefault call. Every other method throws
 * UnsupportedOperationException, including writes, listener registration, contains, isDefault,
 * needsSaving and the getDefault methods themselves. Code that only reads through the ordinary
 * getters therefore sees factory defaults, and anything that tries to change or observe the store
 * fails at once.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Provides a default store constraining access to the wrapped store to getDefaultXX()
 * methods.
 */
class ReadOnlyPreferenceStore implements IPreferenceStore {

    private IPreferenceStore wrappedStore;

    /**
     * Rejecting null here makes a missing store fail when the wrapper is built, not on the first
     * read.
     */
    public ReadOnlyPreferenceStore(IPreferenceStore defaultStore) {
        if (defaultStore == null) {
            throw new NullPointerException(getClass()
                .getSimpleName() + ": missing preferenceStore");
        }
        this.wrappedStore = defaultStore;
    }

    /**
     * Registering a listener fails, so callers that expect change events cannot use this store.
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(String name) {
        throw new UnsupportedOperationException();
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the wrapped default, not the current value; if the wrapped store holds true with a
     * default of false, this returns false.
     */
    public boolean getBoolean(String name) {
        return wrappedStore.getDefaultBoolean(name);
    }

    /**
     * The getDefault methods throw even though the defaults are exactly what the plain getters
     * return, so callers must use getBoolean, getInt and the like.
     */
    public boolean getDefaultBoolean(String name) {
        throw new UnsupportedOperationException();
    }

    public double getDefaultDouble(String name) {
        throw new UnsupportedOperationException();
    }

    public float getDefaultFloat(String name) {
        throw new UnsupportedOperationException();
    }

    public int getDefaultInt(String name) {
        throw new UnsupportedOperationException();
    }

    public long getDefaultLong(String name) {
        throw new UnsupportedOperationException();
    }

    public String getDefaultString(String name) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(String name) {
        return wrappedStore.getDefaultDouble(name);
    }

    public float getFloat(String name) {
        return wrappedStore.getDefaultFloat(name);
    }

    /**
     * Same mapping as the other getters: getInt("x") returns the wrapped getDefaultInt("x"), so a
     * stored 30 over a default of 10 reads as 10.
     */
    public int getInt(String name) {
        return wrappedStore.getDefaultInt(name);
    }

    public long getLong(String name) {
        return wrappedStore.getDefaultLong(name);
    }

    public String getString(String name) {
        return wrappedStore.getDefaultString(name);
    }

    public boolean isDefault(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean needsSaving() {
        throw new UnsupportedOperationException();
    }

    /**
     * putValue, like every setter below, throws, so no code path can write through this wrapper.
     */
    public void putValue(String name, String value) {
        throw new UnsupportedOperationException();
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, double value) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, float value) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, int value) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, long value) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, String defaultObject) {
        throw new UnsupportedOperationException();
    }

    public void setDefault(String name, boolean value) {
        throw new UnsupportedOperationException();
    }

    public void setToDefault(String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every setValue overload throws UnsupportedOperationException.
     */
    public void setValue(String name, double value) {
        throw new UnsupportedOperationException();
    }

    public void setValue(String name, float value) {
        throw new UnsupportedOperationException();
    }

    public void setValue(String name, int value) {
        throw new UnsupportedOperationException();
    }

    public void setValue(String name, long value) {
        throw new UnsupportedOperationException();
    }

    public void setValue(String name, String value) {
        throw new UnsupportedOperationException();
    }

    public void setValue(String name, boolean value) {
        throw new UnsupportedOperationException();
    }

}
