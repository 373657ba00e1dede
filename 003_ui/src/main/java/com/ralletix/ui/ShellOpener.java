/*
 * A Runnable that opens the wizard dialog of the SaveRoutersWizard it was given each time run is
 * called.
 */
package com.ralletix.ui;

/**
 * Opens the wizard's dialog.
 */
class ShellOpener implements Runnable {
  
  private CommitAction host;
  private final SaveRoutersWizard shell;

  ShellOpener(CommitAction host, SaveRoutersWizard shell) {
    this.shell = shell;
  }
  
  @Override
  public void run() {
    shell.getWizardDialog().open();
  } 
}
