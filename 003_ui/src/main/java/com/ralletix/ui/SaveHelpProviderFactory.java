/*
 * Content provider whose configuration source is an ActionListProvider built from a one-element
 * list holding ActionType.SAVE.
 */
package com.ralletix.ui;

import java.util.Collections;
import java.util.List;

import com.ralletix.core.ActionListProvider;
import com.ralletix.core.ActionType;
import com.ralletix.core.ConfigurationTreeModel;

public class SaveHelpProviderFactory extends ConfigurationContentProvider {
   private static final List<ActionType> saveActions;

   protected ConfigurationTreeModel createConfigurationSource() {
      return new ActionListProvider(saveActions);
   }

   static {
      // The singleton list is immutable and shared by every source this class creates.
      saveActions = Collections.singletonList(ActionType.SAVE);
   }
}
