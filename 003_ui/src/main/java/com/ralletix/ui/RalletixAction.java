package com.ralletix.ui;

import org.eclipse.jface.action.IAction;

/**
 * Marker interface for Ralletix UI actions.
 */
public interface RalletixAction
  extends IAction {
  // No type is necessary -- this is merely a marker.
}
