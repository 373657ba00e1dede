/*
 * Shows an information message box, titled with the owner's title and parented to the active
 * workbench window's shell. NotificationPopup.showMessage runs it through Display.syncExec, so it
 * executes on the UI thread.
 */
package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

class MessageBoxTask implements Runnable {
    
    private final IWorkbench workbench;

    private final String message;
    
    private NotificationPopup owner;
    
    public MessageBoxTask(NotificationPopup owner, IWorkbench aWorkbench, String aMessage) {
        
        // owner is stored unchecked, but run reads its title, so it must not be null.
        this.owner = owner;
        
        if (aWorkbench == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing workbench");
        }
        workbench = aWorkbench;
        
        if(aMessage == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing message");
        }
        message = aMessage;
        
    }
    
    @Override
    public void run() {
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        final Shell shell = window.getShell();
        
        final MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
        messageBox.setText(owner.title);
        messageBox.setMessage(message);
        // open() blocks until the user closes the box, so the thread that called syncExec waits as
        // well.
        messageBox.open();
    }
    
}
