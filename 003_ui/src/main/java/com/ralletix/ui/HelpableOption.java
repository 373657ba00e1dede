package com.ralletix.ui;

import com.ralletix.core.Labeled;

/**
 * An option item that can have a context-sensitive topic of help associated with it.
 */
public interface HelpableOption extends Labeled {
  /**
   * Gets the item's title, usually a short descriptive phrase.
   * 
   * @return the item's title
   */
  String getTitle();

  /**
   * Gets a flag indicating whether to include the host part title when producing a display title.
   * 
   * @return {@code true} if the host part title is to be included, {@code false} if not
   */
  boolean includePartTitle();

  /**
   * Gets a flag indicating whether this item has a help context id.
   * 
   * @return true if the item has a help context id.
   */
  boolean hasHelpContext();

  /**
   * Gets the help context id.
   * 
   * @return the help context id
   */
  String getHelpContextId();
}
