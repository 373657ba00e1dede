/*
 * Combo key handler: the up and down arrows move the proposal selection, and Enter confirms the
 * dialog.
 */
package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ShortcutKeyListener extends KeyAdapter {
   private QuickInsertDialog owner;

   ShortcutKeyListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void keyPressed(KeyEvent e) {
      if (e.keyCode == SWT.ARROW_DOWN) {
         owner.moveSelectionFromKey(e, true);
      }
      else if (e.keyCode == SWT.ARROW_UP) {
         owner.moveSelectionFromKey(e, false);
      }
      else if (e.keyCode == SWT.CR && owner.okEnabled) {
         QuickInsertDialog.okPressed(owner);
      }
   }
}
