package com.ralletix.ui;

import com.ralletix.core.ConnectionTestException;
import com.ralletix.core.ConnectionTester;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Strings;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Run the connection test.
 */
class DetailsConnectionTestRunnable implements IRunnableWithProgress {
   /**
    * The router details page that owns this runnable.
    */
   RouterDetailsSection page;

   /**
    * The router to do the test on.
    */
   Router router;

   /**
    * Construct the runnable.
    * @param page the router details page that owns this runnable
    * @param router the router to do the test on
    */
   DetailsConnectionTestRunnable(RouterDetailsSection page, Router router) {
      this.page = page;
      // The router is required because run() builds its connection tester from the router's device
      // access; the page is stored without a check.
      if (router == null) {
         throw new NullPointerException(getClass().getSimpleName()
            + ": missing router");
      }
      this.router = router;
   }

   /**
    * Attempt to make a connection and inform the user of the result.
    */
   @Override
   public void run(IProgressMonitor monitor) {
      // Every exception is caught below, so run never fails; the outcome reaches the user only
      // through the message posted at the end.
      String message = null;
      int messageType = IMessageProvider.INFORMATION;
      // The tester is created outside the try so its detail message can be read after a successful
      // test.
      ConnectionTester tester = new ConnectionTester(router.getDeviceAccess());
      try {
         // The inner catch records the short message and rethrows, so the outer catch still marks
         // the result as an error and logs it while keeping that message.
         try {
            tester.runTest(monitor);
         } catch (ConnectionTestException e) {
            // Prefer the exception's short message.
            message = e.getShortMessage();
            throw e;
         }
      } catch (Exception e) {
         // Only other exceptions fall back to the formatted text; a short message set above is
         // kept.
         if (message == null) {
            message = ExceptionFormatter.format(e);
         }
         messageType = IMessageProvider.ERROR;
         // Every failure is logged, whether the message came from the short message or from the
         // formatter.
         RalletixUi.log(RouterDetailsSection.logger, LogLevel.ERROR, e);
      }
      // No message here means the test passed; any tester detail is added after a blank line.
      if (message == null) {
         if (Strings.isNotEmpty(tester.getMessage())) {
            message = String.format(
               "CLI and File Transfer connections tested successfully...        \n\n%s",
               tester.getMessage());
         } else {
            message = "CLI and File Transfer connections tested successfully";
         }
      }

      // Show the message on the properties page from the UI thread.
      page.routerPropertiesPage.getDialogPage().getControl().getDisplay()
         .asyncExec(new MessageUpdateRunnable(this, message, messageType));
   }
}
