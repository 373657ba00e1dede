package com.ralletix.ui;

/**
 * A class capable of hosting a dialog page must present this minimal interface to it.
 */
public interface DialogPageHost {
  /**
   * Sets or clears the message status message.
   * 
   * @param message
   *           the new message: text or null to clear
   * @param type
   *           the message type
   */
  void setMessage(String message, int type);
  
  /**
   * Sets or clears the error status message.
   * 
   * @param text
   *           the new error message; text or null to clear
   */
  void setErrorMessage(String text);
  
  /**
   * Converts the horizontal dialog unit to pixels.
   * 
   * @param dlus
   *          the horizontal dialog units
   * @return the number of horizontal pixels
   */
  public int convertHorizontalDLUsToPixels(int dlus);
  
  /**
   * Converts the vertical dialog unit to pixels.
   * 
   * @param dlus
   *          the vertical dialog units
   * @return the number of vertical pixels
   */
  public int convertVerticalDLUsToPixels(int dlus);

  /**
   * Sets the valid state of this page.
   * 
   * @param b
   *           true to make the page valid, false if not
   */
  public void setValid(boolean b);
  
  /**
   * Gets the help context id for this page.
   * 
   * @return the help context id
   */
  String getHelpId();
}
