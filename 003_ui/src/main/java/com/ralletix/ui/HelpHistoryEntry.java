/*
 * One help topic: its command, the document that ShowDocumentTask replaces as text arrives, and
 * the scroll line restored when the topic is shown again.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IDocument;

import com.ralletix.core.HelpCommand;

class HelpHistoryEntry {
   final HelpCommand command;
   IDocument document;
   int topIndex = 0;
   private RouterHelpView view;

   HelpHistoryEntry(final RouterHelpView view, final HelpCommand command) {
      this.command = command;
   }
}
