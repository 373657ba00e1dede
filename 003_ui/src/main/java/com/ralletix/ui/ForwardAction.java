/*
 * Provides Forward navigation for the help view by moving the shared stackPosition toward newer
 * history entries. As with BackAction, the view holds a plain instance for the context menu and
 * global handler, and a drop-down instance for the toolbar whose menu lists each newer entry.
 * refresh calls update after every change of position or history.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IUpdate;

class ForwardAction extends Action implements IMenuCreator, IUpdate {
   private Menu dropdownMenu;
   private RouterHelpView view;

   ForwardAction(final RouterHelpView view, boolean dropdown) {
      this.view = view;
      this.setText(ViewMessages.RouterHelpView_Forward);
      ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
      this.setImageDescriptor(sharedImages.getImageDescriptor("IMG_TOOL_FORWARD"));
      this.setDisabledImageDescriptor(sharedImages.getImageDescriptor("IMG_TOOL_FORWARD_DISABLED"));
      // The drop-down instance is its own menu creator, so the toolbar button gets a menu built by
      // getMenu(Control).
      if (dropdown) {
         this.setMenuCreator(this);
      }

      this.update();
   }

   public void run() {
      // Saves the scroll line of the entry being left before the position moves.
      this.view.saveTopIndex();
      if (this.view.stackPosition < this.view.history.size() - 1) {
         ++this.view.stackPosition;
      }

      this.view.refresh();
   }

   public void update() {
      // Enabled only when a newer entry exists: with 3 entries at position 1 it is enabled and the
      // tooltip names entry 2; at position 2 it is disabled.
      this.setEnabled(this.view.stackPosition < this.view.history.size() - 1);
      String tooltip = null;
      if (this.isEnabled()) {
         String text = ((HelpHistoryEntry)this.view.history.get(this.view.stackPosition + 1)).command.getCommandName();
         tooltip = String.format(ViewMessages.RouterHelpView_ForwardToolTip, text);
      }

      this.setToolTipText(tooltip);
   }

   public Menu getMenu(Menu parent) {
      return null;
   }

   public Menu getMenu(Control parent) {
      if (this.dropdownMenu != null) {
         this.dropdownMenu.dispose();
      }

      this.dropdownMenu = new Menu(parent);

      // Newer entries are listed in order, nearest first: with 3 entries at position 0 the items
      // are entries 1 and 2.
      for(int pos = this.view.stackPosition + 1; pos < this.view.history.size(); ++pos) {
         HistoryEntryAction action = new HistoryEntryAction(this.view, pos);
         ToolBarUtil.addActionToMenu(this.dropdownMenu, action);
      }

      return this.dropdownMenu;
   }

   public void dispose() {
      if (this.dropdownMenu != null) {
         this.dropdownMenu.dispose();
      }

   }
}
