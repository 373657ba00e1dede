/*
 * Toolbar drop-down action that lists the dialog's current proposals as numbered menu entries, and
 * runs the first proposal when pressed directly. Its enabled state follows whether the dialog has
 * proposals, and its tooltip adds the assist shortcut only when the dialog supplies non-empty null
 * text.
 */
package com.ralletix.ui;

import static com.ralletix.core.Strings.isNotEmpty;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.IUpdate;

import com.ralletix.core.CompletionProposal;

class CommandMenuAction extends Action implements IMenuCreator, IUpdate {
   Menu menu;
   private QuickInsertDialog owner;

   protected CommandMenuAction(QuickInsertDialog owner) {
      this.owner = owner;
      setMenuCreator(this);
      ImageRegistry ir = RalletixUi.getDefault().getImageRegistry();
      setImageDescriptor(ir.getDescriptor("FULL_HIERARCHY_IMAGE_ID"));
      setDisabledImageDescriptor(ir.getDescriptor("DISABLED_FULL_HIERARCHY_IMAGE_ID"));
      if (isNotEmpty(owner.getNullText())) {
         setToolTipText(KeyBindingUtil.withShortcut(owner.getNullText(), owner.assistKeyStrokes));
      }
      update();
   }

   @Override
   public Menu getMenu(Control parent) {
      // Each request rebuilds the menu from scratch and disposes the previous one, so entries for
      // old proposals and their widgets are released.
      if (menu != null) {
         menu.dispose();
      }
      if (owner.hasProposals()) {
         menu = new Menu(parent);
         // Numbering starts at 1; CommandOptionAction turns the index into a one-digit mnemonic,
         // so the tenth entry gets digit 0.
         int idx = 1;
         for (CompletionProposal commandOption: owner.getProposalList()) {
            CommandOptionAction action = new CommandOptionAction(owner, commandOption, idx++);
            ToolBarUtil.addActionToMenu(menu, action);
         }
         // Only the first item gets an arm listener; getItem(0) relies on hasProposals having been
         // true just above.
         menu.getItem(0).addArmListener(new MenuArmListener(this));
      }
      else {
         // With no proposals the action shows no menu and returns null.
         menu = null;
      }
      return menu;
   }

   @Override
   public Menu getMenu(Menu parent) {
      return null;
   }

   @Override
   public void update() {
      setEnabled(owner.hasProposals());
   }

   @Override
   public void run() {
      owner.runFirstProposal();
   }

   void refreshMenuItems() {
      if (menu != null && !menu.isDisposed()) {
         menu.getItemCount();
      }
   }

   @Override
   public void dispose() {
      if (menu != null) menu.dispose();
   }
}
