/*
 * Remembers the selected compare side in a static weak reference so a later compare can fetch it
 * through getPinned. The action is enabled only when the selected side's edit input has a
 * supported configuration type.
 */
package com.ralletix.ui;

import java.lang.ref.WeakReference;
import java.util.ResourceBundle;

import com.ralletix.core.RalletixConfigurationType;

/**
 * Pins a compare point for a later compare.
 */
public class PinForCompareAction
extends ComparePointAction {

  public static final String COMMAND_ID =
      "com.ralletix.ui.actions.pin-for-compare";

  /**
   * The pinned compare side, weakly held.
   */
  private static WeakReference<CompareSide> pinned;


  public PinForCompareAction(
      ResourceBundle bundle,
      String prefix,
      CompareSide sourceSide) {
    super(bundle, prefix, sourceSide);

    setActionDefinitionId(COMMAND_ID);
    setId("pin-compare");
  }


  @Override
  public void run() {
    setPinned(getSelectedComparePoint());
  }

  @Override
  public boolean isEnabled() {
    CompareSide sourceSide = getSelectedComparePoint();
    EditInput editInput = sourceSide.getEditInput();
    RalletixConfigurationType configType = editInput.getConfigurationType();
    return configType.isSupported();
  }


  public static CompareSide getPinned() {
    // Null when nothing was pinned, after clearPinned, or once the pinned side has been garbage
    // collected.
    if (pinned != null)
      return pinned.get();

    return null;
  }

  static void setPinned(CompareSide sourceSide) {
    // Shared by all instances, so pinning replaces any earlier side; the weak reference does not
    // keep that side alive.
    pinned = new WeakReference<CompareSide>(sourceSide);
  }

  public static void clearPinned() {
    pinned = null;
  }
}
