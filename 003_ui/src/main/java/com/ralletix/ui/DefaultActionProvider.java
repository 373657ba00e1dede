package com.ralletix.ui;

import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Default no-op customization for the Ralletix Navigator.
 *
 * This inherits all of the {@link CommonActionProvider ActionProvider API}
 * methods unchanged.
 */
public class DefaultActionProvider extends CommonActionProvider {}
