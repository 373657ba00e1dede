package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Display context-sensitive help for a {@link RouterDetailsSection} on selection.
 *
 */
class HelpSelectionListener extends SelectionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * The context-sensitive help ID.
    */
   private final String helpId;

   /**
    * Construct the listener.
    * @param page the owning page
    * @param helpId the context-sensitive help ID
    */
   HelpSelectionListener(RouterDetailsSection page, String helpId) {
      super();
      this.helpId = helpId;
   }

   /**
    * Note that a {@link SelectionEvent} has occurred. Display context-
    * sensitive help text.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      // The FTP-over-CLI suffix is always appended, so the topic shown is the given ID plus that
      // suffix and never the bare ID. The page is never stored here.
      PlatformUI.getWorkbench().getHelpSystem().displayHelp(
         helpId + RouterDetailsSection.FTP_OVER_CLI_HELP_SUFFIX);
   }
}
