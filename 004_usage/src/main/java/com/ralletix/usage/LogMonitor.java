/*
 * Sends error-level platform log entries to the usage data service as events. startMonitoring
 * stores the service and then registers this object as a log listener, which turns on the logging
 * callbacks; stopMonitoring unregisters it. For each error entry with an exception, the code walks
 * to the root cause. If that cause is a RuntimeException, it records the cause's text and its top
 * stack frame.
 */
package com.ralletix.usage;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.usagedata.internal.gathering.monitors.UsageMonitor;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;

public class LogMonitor implements UsageMonitor, ILogListener {

   private static final String WHAT_ERROR = "error";

   private static final String KIND_DETAIL = "log_detail";

   private static final String KIND_STACK = "log_stack";

   private UsageDataService usageDataService;

   @Override
   public void startMonitoring(UsageDataService usageDataService) {
      // The service is stored before registration, so a log callback never runs while the field is
      // still unset.
      this.usageDataService = usageDataService;
      Platform.addLogListener(this);
   }

   @Override
   public void stopMonitoring() {
      Platform.removeLogListener(this);
   }

   @Override
   public void logging(IStatus status, String plugin) {
      if (status.getSeverity() != IStatus.ERROR) {
          return;
      }

      Throwable t = status.getException();
      if (t == null) {
         return;
      }

      // The self-reference check stops the walk at a cause that points to itself.
      while (t.getCause() != null && t.getCause() != t) {
         t = t.getCause();
      }

      //Log every RuntimeException and descendant
      if (t instanceof RuntimeException) {
         String exception = t.toString();

         // Detail is skipped when the message already contains the exception text, such as a
         // message that repeats that exception's toString().
         if (status.getMessage() == null || !status.getMessage().contains(exception)) {
            usageDataService.recordEvent(WHAT_ERROR, KIND_DETAIL,
                  exception, null);
         }

         StackTraceElement[] stackTrace = t.getStackTrace();
         // A stack trace can be empty; only the first frame, where the exception was thrown, is
         // recorded.
         if (stackTrace.length > 0) {
            usageDataService.recordEvent(WHAT_ERROR, KIND_STACK,
                  stackTrace[0].toString(), null);
         }
      }
   }
}
