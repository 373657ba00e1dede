package com.ralletix.ui;

import com.ralletix.core.Strings;

/**
 * StatusUpdater class pushes the result of a key file read job into
 * the hosting dialog.
 */
class StatusUpdater implements Runnable
{
  private ReadKeyFileJob owner;
  
  StatusUpdater( ReadKeyFileJob owner )
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    // A read error takes priority; file contents are shown only when there is no status and they
    // are non-empty.
    if (owner.readStatus != null )
    {
      owner.sshDialog.updateStatus( owner.readStatus );
    }
    else if (Strings.isNotEmpty( owner.fileContents ))  
      owner.sshDialog.privateKeyText.setText( owner.fileContents );
  }
}
