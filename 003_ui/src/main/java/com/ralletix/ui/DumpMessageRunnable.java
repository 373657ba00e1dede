/*
 * Shows a popup with the dumped part's display name, read from the job's package-visible part
 * field, once the dump is on the clipboard.
 */
package com.ralletix.ui;

class DumpMessageRunnable implements Runnable {
  private ContentAssistDumpJob job;

  private final NotificationPopup notifier;

  DumpMessageRunnable(ContentAssistDumpJob job, NotificationPopup notifier) {
    this.job = job;
    this.notifier = notifier;
  }

  @Override
  public void run() {
    notifier.showMessage(
        String.format("XML dump sent to clipboard for: %s", job.part.getDisplayName()));
  }
}
