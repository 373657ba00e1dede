/*
 * Exposes a JFace IPreferenceStore as a PropertySet under a caller-chosen name that appears in
 * error messages. Reads are delegated to the store; required getters throw
 * IllegalArgumentException when contains(key) is false, and optional getters return the given
 * default instead. Listing keys is not supported, as the IPreferenceStore interface offers no way
 * to enumerate them.
 */
package com.ralletix.ui;

import java.util.Collection;

import org.eclipse.jface.preference.IPreferenceStore;

import com.ralletix.core.PropertyEntry;
import com.ralletix.core.PropertySet;

public class PreferenceStorePropertySet implements PropertySet {
  private final IPreferenceStore preferenceStore;
  private final String name;
  
  public PreferenceStorePropertySet(IPreferenceStore preferenceStore, String name) {
    if (preferenceStore == null)
      throw new NullPointerException("PreferenceStorePropertySet: missing preferenceStore"); 
    this.preferenceStore = preferenceStore;
    if (name == null)
      throw new NullPointerException("PreferenceStorePropertySet: missing name"); 
    this.name = name;
  }
  
  public String getName() {
    return this.name;
  }
  
  public Collection<String> getPropertyNames() {
    throw new UnsupportedOperationException(String.valueOf(getClass().getSimpleName()) + ".getPropertyNames() not available for preference store");
  }
  
  @Override
  public String getProperty(String key) {
    String value;
    if ((value = this.preferenceStore.getString(key)) == null)
      throw createMissingPropertyException(key); 
    return value;
  }
  
  private IllegalArgumentException createMissingPropertyException(String key) {
    return new IllegalArgumentException(String.format("Property key \"%s\" not available on %s", new Object[] { key, getName() }));
  }
  
  /**
   * The default is returned when the store does not contain the key or yields null.
   */
  public String getProperty(String key, String defaultValue) {
    String value;
    if (this.preferenceStore.contains(key) && (value = this.preferenceStore.getString(key)) != null)
      return value; 
    return defaultValue;
  }
  
  public boolean getRequiredBooleanProperty(String key) {
    // contains is true when the key has either a current or a default value, so a key with only a
    // default passes and getBoolean returns that default.
    if (!this.preferenceStore.contains(key))
      throw createMissingPropertyException(key); 
    return this.preferenceStore.getBoolean(key);
  }
  
  public boolean getBooleanProperty(String key, boolean defaultValue) {
    if (!this.preferenceStore.contains(key))
      return defaultValue; 
    return this.preferenceStore.getBoolean(key);
  }
  
  public int getRequiredIntProperty(String key) {
    if (!this.preferenceStore.contains(key))
      throw createMissingPropertyException(key); 
    return this.preferenceStore.getInt(key);
  }
  
  public int getIntProperty(String key, int defaultValue) {
    if (!this.preferenceStore.contains(key))
      return defaultValue; 
    return this.preferenceStore.getInt(key);
  }
  
  public void setProperty(PropertyEntry property) {
    this.preferenceStore.setValue(property.getKey(), property.getValue());
  }
  
  public void resetProperty(String key) {
    // setToDefault drops the current value, so later reads fall back to the store's default for
    // the key.
    this.preferenceStore.setToDefault(key);
  }
}
