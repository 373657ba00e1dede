/*
 * Opens a PinCommandDialog for a router with the command text filled in, so the user can complete
 * it before it is sent. Every value comes from the constructor, and before the dialog opens the
 * options element is passed to the catalog's partSelected.
 */
package com.ralletix.ui;

import org.eclipse.swt.widgets.Shell;

import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommandEntry;
import com.ralletix.core.ConfigElement;

/**
 * Opens a dialog to complete a command and send it to a router.
 */
public class SendCommandAction
  extends SelectionAwareAction {

  private Shell shell;
  private Router router;
  private CommandCatalog connection;
  private String commandText;
  private final ConfigElement options;
  private final CommandEntry command;


  public SendCommandAction(Shell parent, Router router,
      CommandCatalog connection, String commandText, ConfigElement options, CommandEntry command) {
    this.shell = parent;
    this.router = router;
    this.connection = connection;
    this.commandText = commandText;
    this.options = options;
    this.command = command;
  }


  @Override
  public void run() {
    PinCommandDialog dialog = new PinCommandDialog(this.shell, this.router, this.connection);
    dialog.setPrompt("Please complete the command to send to the router:");
    dialog.setInitialText(this.commandText);
    dialog.setCommand(this.command);
    // Called before open, so the catalog already has the options when the dialog is shown.
    this.connection.partSelected(options);
    dialog.open();
  }
}
