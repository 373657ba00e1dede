/*
 * Lists the three states a remembered decision can take, each with the string stored in
 * preferences and the label shown in the page's combos.
 */
package com.ralletix.ui;

import com.ralletix.core.Labeled;

  public enum RememberDecision
    implements Labeled
  {
    /**
     * The strings "always" and "never" match those askQuestion checks in the store.
     */
    ALWAYS("always", "Always"), 

    NEVER("never", "Never"), 

    PROMPT("prompt", "Prompt");

    private final String preferenceKey, displayName;

    private RememberDecision(String preferenceKey, String displayName) {
      if (preferenceKey == null)
        throw new NullPointerException(getClass().getSimpleName() + ": missing preferenceKey"); 
      this.preferenceKey = preferenceKey;
      if (displayName == null)
        throw new NullPointerException(getClass().getSimpleName() + ": missing displayName"); 
      this.displayName = displayName;
    }

    public final String getPreferenceKey() {
      return this.preferenceKey;
    }

    @Override
    public final String getDisplayName() {
      return this.displayName;
    }

    /**
     * Matches ignoring case and falls back to PROMPT for unknown, empty or null input, e.g.
     * "NEVER" gives NEVER and "" gives PROMPT.
     */
    public static RememberDecision forPreferenceKey(String preferenceKey) {
      RememberDecision[] decisions;
      int j = (decisions = values()).length;
      for (int i = 0; i < j; i++) {
        RememberDecision decision;
        if ((decision = decisions[i]).getPreferenceKey().equalsIgnoreCase(preferenceKey))
          return decision; 
      } 
      return PROMPT;
    }
  }
