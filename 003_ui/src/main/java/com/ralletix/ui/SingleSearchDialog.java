/*
 * Through showDialog, keeps one non-modal, minimizable search dialog: a new one is opened when
 * none is recorded, otherwise the existing shell is restored and focused. The static instance is
 * cleared when the dialog's shell is disposed or when opening throws, so the next call builds a
 * fresh dialog.
 */
package com.ralletix.ui;

import org.eclipse.search.internal.ui.SearchDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IWorkbenchWindow;

public class SingleSearchDialog extends SearchDialog implements DisposeListener
{
   private static SearchDialog instance;
   
   public SingleSearchDialog(IWorkbenchWindow window, String initialPageId)
   {
      super(window,initialPageId);
      
      int shellStyle = getShellStyle();
      shellStyle &= ~0x10000; // SWT.APPLICATION_MODAL
      shellStyle |= 0x80;// SWT.MIN
      setShellStyle(shellStyle);
      
      // With blocking off, open returns at once, which lets the dispose listener be attached right
      // after the shell exists.
      setBlockOnOpen(false);
   }
   
   @Override
   public int open()
   {
      int result = super.open();
      
      if (null!=getShell())
      {
         getShell().addDisposeListener(this);
      }
      
      return result;
   }
   
   @Override
   public void widgetDisposed(DisposeEvent event)
   {
      instance = null;
      
      if (null!=getShell())
      {
         getShell().removeDisposeListener(this);
      }
   }
   
   public static void showDialog(IWorkbenchWindow window, String initialPageId)
   {
      try
      {
         if (null==instance)
         {
            instance = new SingleSearchDialog(window,initialPageId);
            instance.open();
         }
         else
         {
            instance.getShell().setMinimized(false);
            instance.getShell().setFocus();
         }
      }
      catch (RuntimeException e)
      {
         // Clearing the field before rethrowing stops the next call from reusing a dialog that
         // failed to open.
         instance=null;
         throw e;
      }
   }
}
