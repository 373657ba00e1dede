/*
 * Sets a button's enabled state from the combo text.
 */
package com.ralletix.ui;

import static com.ralletix.core.Strings.isNotEmpty;

import org.eclipse.swt.widgets.Button;

class TextDependentEnabler implements Runnable {
   private QuickInsertDialog owner;
   private final Button button;
   private final boolean requireText;

   TextDependentEnabler(QuickInsertDialog owner, Button button, boolean requireText) {
      this.owner = owner;
      this.button = button;
      this.requireText = requireText;
   }

   @Override
   public void run() {
      // With requireText false the button is always disabled; with it true, the button is enabled
      // only when the combo text is non-empty.
      button.setEnabled(requireText && isNotEmpty(owner.getComboControl().getText()));
   }
}
