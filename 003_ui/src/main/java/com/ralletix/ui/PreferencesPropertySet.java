/*
 * Adapts an OSGi Preferences node to the PropertySet interface. Optional getters hand their
 * default straight to the node, while required getters first call checkKeyExists, which lists
 * every key of the node and throws IllegalArgumentException when the key is absent.
 */
package com.ralletix.ui;

import java.util.Arrays;
import java.util.Collection;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.ralletix.core.ErrorCode;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.PropertyEntry;
import com.ralletix.core.PropertySet;
import com.ralletix.core.MessageException;

public class PreferencesPropertySet implements PropertySet {

  private final Preferences preferences;

  public PreferencesPropertySet(Preferences preferences) {
    if (preferences == null) {
      throw new NullPointerException(getClass().getSimpleName() + ": missing preferences");
    }
    this.preferences = preferences;
  }

  public String getName() {
    return this.preferences.name();
  }

  /**
   * A backing-store failure while listing keys is rethrown as a MessageException naming this
   * node.
   */
  public Collection<String> getPropertyNames() {
    try {
      return Arrays.asList(this.preferences.keys());
    } catch (BackingStoreException e) {
      throw new MessageException(ErrorCode.PREFERENCES_INITIALIZATION_ERROR, e, new Object[] {getName(), ExceptionFormatter.format(e)});
    }
  }

  @Override
  public String getProperty(String key) {
    checkKeyExists(key);
    return this.preferences.get(key, null);
  }

  private void checkKeyExists(String key) {
    // Each required lookup lists all keys again, so its cost grows with the size of the node.
    if (!getPropertyNames().contains(key)) {
      throw new IllegalArgumentException(String.format("Property key \"%s\" not available on %s", new Object[] {key, getName() }));
    }
  }

  public String getProperty(String key, String defaultValue) {
    return this.preferences.get(key, defaultValue);
  }

  public boolean getRequiredBooleanProperty(String key) {
    checkKeyExists(key);
    // The false fallback applies only if the stored text is not "true" or "false" in any case,
    // since OSGi Preferences returns the default for unparsable values.
    return this.preferences.getBoolean(key, false);
  }

  public boolean getBooleanProperty(String key, boolean defaultValue) {
    return this.preferences.getBoolean(key, defaultValue);
  }

  public int getRequiredIntProperty(String key) {
    checkKeyExists(key);
    // Likewise 0 is returned only when the stored text is not a valid int.
    return this.preferences.getInt(key, 0);
  }

  public int getIntProperty(String key, int defaultValue) {
    return this.preferences.getInt(key, defaultValue);
  }

  public void setProperty(PropertyEntry property) {
    this.preferences.put(property.getKey(), property.getValue());
  }

  public void resetProperty(String key) {
    // Once removed, optional reads return the caller's default and required reads throw.
    this.preferences.remove(key);
  }
}
