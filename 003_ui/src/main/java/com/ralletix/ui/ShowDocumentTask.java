/*
 * Runs on the UI thread via setEntryText. It gives the entry a new document with the text and
 * refreshes the view, which shows that text only if the entry is current.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.Document;

class ShowDocumentTask implements Runnable {
   private RouterHelpView view;
   private final HelpHistoryEntry entry;
   private final String text;

   ShowDocumentTask(final RouterHelpView view, final HelpHistoryEntry entry, final String text) {
      this.view = view;
      this.entry = entry;
      this.text = text;
   }

   public void run() {
      this.entry.document = new Document(this.text);
      this.view.refresh();
   }
}
