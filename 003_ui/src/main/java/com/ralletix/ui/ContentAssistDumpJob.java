/*
 * Runs a content assist dump for one configuration element of a router in the background and
 * passes the result to the UI thread. The dumper is built once from the router's device access and
 * the part. run executes it, copies the dump to the clipboard synchronously, then queues a
 * notification popup.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ContentAssistDumper;
import com.ralletix.core.DumpResult;
import com.ralletix.core.LogLevel;

/**
 * Job to dump content assist information in the background.
 */
public class ContentAssistDumpJob extends DeviceJob {

  private static final Logger logger = LoggerFactory.getLogger(ContentAssistDumpJob.class);

  private final ContentAssistDumper dumper;

  final ConfigElement part;

  /**
   * Creates a job that dumps the content assist for the given part.
   * 
   * @param switchDevice router to dump.
   * @param part where the content assist is dumped from.
   */
  public ContentAssistDumpJob(Router switchDevice, ConfigElement part) {
    super(switchDevice);

    // A null part is rejected with a NullPointerException whose message names the concrete job
    // class.
    if (part == null) {
      throw new NullPointerException(this.getClass().getSimpleName() + ": missing part");
    }

    this.part = part;
    dumper = new ContentAssistDumper(switchDevice.getDeviceAccess(), part);
  }

  public ContentAssistDumper getDumper() {
    return dumper;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    NotificationPopup notifier = new NotificationPopup("Content assist dump");
    try {
      execute(dumper, monitor);
      final DumpResult dump = dumper.getDump();
      final Display display;
      
      display = PlatformUI.getWorkbench().getDisplay();
      // syncExec blocks this job until the clipboard holds the dump, so the popup queued next
      // always reports a finished copy.
      display.syncExec(new ClipboardCopyRunnable(this, display, dump)
      );
      
      display.asyncExec(new DumpMessageRunnable(this, notifier) 
      );
    } catch (Exception e) {
      // Failures are logged at error level and shown through the JFace status handler, and the job
      // still returns OK.
      IStatus status = RalletixUi.log(logger, LogLevel.ERROR,
          String.format("Failed to dump content assist for %s", getRouter().getName()), e);
      Policy.getStatusHandler().show(status, "Dump content assist");
    }
    return Status.OK_STATUS;
  }
}
