package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Editor launcher that runs the opening work for a path, with a progress dialog when the router
 * database is not yet initialized.
 * 
 */
public abstract class RouterEditorLauncher
   implements IRunnableWithProgress, IEditorLauncher {

   private static final Logger logger =
      LoggerFactory.getLogger(RouterEditorLauncher.class.getName());

   /** Path being opened */
   private IPath path;

   /** Optional result retrieved through {@link #getResult()} */
   private RalletixEditor result;

   /**
    * Invoked when a file is opened with this launcher.
    */
   @Override
   public void open(IPath path) {
      // Without an initialized router database, run in a cancelable progress dialog
      try {
         this.path = path;
         // An initialized database runs inline with a null monitor; otherwise the work runs in a
         // cancelable, non-forked progress dialog.
         if (RouterManager.isInitialized()) {
            run(null);
         }
         else {
            IProgressService progressService =
               PlatformUI.getWorkbench().getProgressService();
            progressService.run(false, true, new SafeProgressRunnable(this));
         }
      }
      catch (InvocationTargetException ite) {
         // The wrapped cause is logged rather than the wrapper, so the real failure appears.
         RalletixUi.log(logger, LogLevel.ERROR, ite.getTargetException());
      }
      catch (InterruptedException ie) {
         RalletixUi.log(logger, LogLevel.ERROR, ie);
      }
      catch (Exception e) {
         RalletixUi.log(logger, LogLevel.ERROR, e);
      }
   }

   /**
    * @return the path being opened.
    */
   protected IPath getPath() {
      return this.path;
   }

   /**
    * @return the retrieved {@link RalletixEditor}
    */
   public RalletixEditor getResult() {
      return this.result;
   }

   /**
    * Sets the result to be returned by a sub-class
    * 
    * @param result
    */
   protected void setResult(RalletixEditor result) {
      this.result = result;
   }

}
