/*
 * Content provider whose createConfigurationSource returns a new, plain ConfigurationTreeModel on
 * each call.
 */
package com.ralletix.ui;

import com.ralletix.core.ConfigurationTreeModel;

public class DefaultHelpProviderFactory extends ConfigurationContentProvider {
   protected ConfigurationTreeModel createConfigurationSource() {
      return new ConfigurationTreeModel();
   }
}
