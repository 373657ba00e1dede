/*
 * Copies a dump result's text to the system clipboard as plain text, run on the UI thread via
 * syncExec.
 */
package com.ralletix.ui;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import com.ralletix.core.DumpResult;

class ClipboardCopyRunnable implements Runnable {
  private ContentAssistDumpJob job;

  private final DumpResult content;

  private final Display display;

  ClipboardCopyRunnable(ContentAssistDumpJob job, Display display, DumpResult content) {
    this.display = display;
    this.content = content;
  }

  @Override
  public void run() {
    // Disposed in the finally block so the native clipboard handle is released even if setContents
    // throws.
    final Clipboard clipboard = new Clipboard(display);
    try {
      clipboard.setContents(new String[] {content.getText()},
          new Transfer[] {TextTransfer.getInstance()});
    } finally {
      clipboard.dispose();
    }
  }
}
