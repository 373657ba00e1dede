package com.ralletix.ui;

import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.ConfigurationTreeModel;

/**
 * Content provider that uses the full configuration tree.
 */
public class DefaultHelpProviderFactory extends ConfigurationContentProvider {
   protected ConfigurationSource createConfigurationSource() {
      return new ConfigurationTreeModel();
   }
}
