/*
 * Maps the dialog's configurable key strokes to its back, assist and quick-insert actions.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyBindingListener extends KeyAdapter {
   private QuickInsertDialog owner;

   KeyBindingListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void keyPressed(KeyEvent event) {
      // The three checks are separate ifs, not else-ifs, so a stroke listed in several sets
      // triggers every matching action, in the order back, assist, quick-insert.
      if (KeyBindingUtil.matchesAny(owner.backKeyStrokes, event)) {
         // KeyEvent data not needed for back event
         owner.backPressed();
      }
      if (KeyBindingUtil.matchesAny(owner.assistKeyStrokes, event)) {
         owner.runBackAction();
      }
      if (KeyBindingUtil.matchesAny(owner.quickInsertKeyStrokes, event)) {
         owner.runFirstProposal();
      }
   }
}
