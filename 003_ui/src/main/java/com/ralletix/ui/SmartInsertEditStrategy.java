package com.ralletix.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension2;
import org.eclipse.ui.texteditor.ITextEditorExtension3;
import org.slf4j.Logger;

import com.ralletix.core.LogContext;

/**
 * A smart insert edit strategy for the source editor.
 */
public class SmartInsertEditStrategy {

  /**
   * Return {@code true} if smart insert should be applied to the current command.
   *
   * @param document the {@link IDocument} object for the editor.
   * @param command the {@link DocumentCommand} to check.
   * @return {@code true} if smart insert should be applied, otherwise {@code false}.
   */
  protected boolean isSmartInsertApplicable(IDocument document, DocumentCommand command) {
    // Smart insert is applied only with an active page, a text editor in smart-insert mode that is
    // editable and whose input validates, and a single-line command.
    IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
    if (page == null) {
      return false;
    }

    IEditorPart part = page.getActiveEditor();
    if (part instanceof RalletixEditor) {
      // A RalletixEditor is unwrapped to its data model, which is what must be the text editor.
      part = ((RalletixEditor) part).getDataModel();
    }
    if (!(part instanceof AbstractTextEditor)) {
      return false;
    }

    AbstractTextEditor editor = (AbstractTextEditor) part;
    if (editor.getInsertMode() == ITextEditorExtension3.SMART_INSERT && editor.isEditable()) {
      ITextEditorExtension2 stateValidator =
          (ITextEditorExtension2) editor.getAdapter(ITextEditorExtension2.class);
      if (stateValidator != null) {
        // Validation may prompt the user; a refusal disables smart insert for this command.
        if (!stateValidator.validateEditorInputState()) {
          return false;
        }
      }

      if (isMultiLine(document, command)) {
        return false;
      }

      return true;
    } else {
      return false;
    }
  }

  private boolean isMultiLine(IDocument document, DocumentCommand command) {
    try {
      // A command whose range crosses a line break counts more than one line and is left to the
      // default handling.
      int lines = document.getNumberOfLines(command.offset, command.length);
      if (lines > 1) {
        return true;
      } else {
        return false;
      }
    } catch (BadLocationException e) {
      // Ignore exception, no auto-edit is applied.
      final LogContext logContext =
          new LogContext(getClass(), MarkerUtil.documentMarker(document));
      ((Logger) logContext).debug("Failed to check auto-edit", e);
    }
    // An invalid range is treated as single-line, so smart insert can still apply.
    return false;
  }

  protected void replaceText(ConfigurationDocument document, DocumentCommand command) throws BadLocationException {
    document.replace(command.offset, command.length, command.text);
  }
}
