package com.ralletix.ui;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommandQuery;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogUtil;
import com.ralletix.core.Strings;

/**
 * Content assist proposal that replaces a document section with the specified replacement content, and positions the cursor.
 */
public class ReplacementProposal
    implements
      ICompletionProposal,
      ICompletionProposalExtension,
      ICompletionProposalExtension2,
      ICompletionProposalExtension3,
      ICompletionProposalExtension4,
      ICompletionProposalExtension6 {
  private final String replacementString;

  private final int replacementOffset;

  private final int replacementLength;

  private int cursorOffset;

  private ITextViewer textViewer;

  private CommandQuery completionContext;

  private boolean autoInsertable = true;

  public ReplacementProposal(String replacementString, int replacementOffset,
      int replacementLength) {
    super();
    this.replacementString = replacementString;
    this.replacementOffset = replacementOffset;
    this.replacementLength = replacementLength;
    // Defaults the cursor to the end of the replacement, e.g. offset 10 with "show" gives 14.
    this.cursorOffset =
        replacementOffset + (replacementString != null ? replacementString.length() : 0);
  }

  public String getReplacementString() {
    return replacementString;
  }

  public int getReplacementOffset() {
    return replacementOffset;
  }

  @Override
  public void apply(IDocument document) {
    // Replaces from the replacement offset up to its declared end.
    replaceDocument((ConfigurationDocument) document, replacementOffset + replacementLength, null);
  }

  @Override
  public Point getSelection(IDocument document) {
    return new Point(cursorOffset, 0);
  }

  @Override
  public String getAdditionalProposalInfo() {
    return null;
  }

  @Override
  public String getDisplayString() {
    return replacementString;
  }

  @Override
  public Image getImage() {
    return null;
  }

  @Override
  public IContextInformation getContextInformation() {
    return null;
  }

  @Override
  public void apply(IDocument document, char trigger, int offset) {
    // Only the ICompletionProposalExtension2 path is supported; the older entry points fail
    // loudly.
    throw new IllegalStateException(
        "Expecting apply(TextViewer) to be called (ICompletionProposalExtension2 instead of ICompletionProposalExtension)");
  }

  @Override
  public boolean isValidFor(IDocument document, int offset) {
    throw new IllegalStateException(
        "Expecting validate() to be called (ICompletionProposalExtension2 instead of ICompletionProposalExtension)");
  }

  @Override
  public char[] getTriggerCharacters() {
    return null;
  }

  @Override
  public int getContextInformationPosition() {
    return -1;
  }

  @Override
  public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
    replaceDocument((ConfigurationDocument) viewer.getDocument(), offset, null);
  }

  /**
   * Replace the document with this proposal.
   * 
   * @param document {@link ConfigurationDocument} to change.
   * @param offset the offset up to which to replace.
   * @param suffix the (optional) suffix with which to end the replacement text.
   */
  protected void replaceDocument(ConfigurationDocument document, int offset, String suffix) {
    try {
      // Replaces [replacementOffset, offset) with the replacement text, so text typed after the
      // proposal was created is overwritten.
      int copyOffset = getReplacementOffset();
      String text = getReplacementString();

      // Without replacement text, only insert at the given offset.
      if (isReplacementEmpty()) {
        // Must come before text is cleared, since isReplacementEmpty() is decided by the
        // replacement string, not by this local.
        copyOffset = offset; // Important: set *before* overwriting text
        text = "";
      }

      // Add any suffix to the completion text.
      if (suffix != null) {
        text = text + suffix;
      }

      // Replace the region from the copy offset up to the given offset.
      document.replaceText(copyOffset, offset - copyOffset, text);

      // Update the cursor position to immediately after this text.
      setCursorOffset(copyOffset + text.length());
    } catch (BadLocationException ex) {
      LogUtil.logError(new LogContext(ReplacementProposal.this.getClass(),
          MarkerUtil.documentMarker(document)), ex);
    }
  }

  protected int getCursorOffset() {
    return cursorOffset;
  }

  protected void setCursorOffset(int cursorOffset) {
    this.cursorOffset = cursorOffset;
  }

  @Override
  public void selected(ITextViewer viewer, boolean smartToggle) {
    // Do nothing.
  }

  @Override
  public void unselected(ITextViewer viewer) {
    // Do nothing.
  }

  @Override
  public boolean validate(IDocument document, int offset, DocumentEvent event) {
    try {
      // Empty proposals stay valid while typing so they are not filtered out.
      if (isReplacementEmpty()) {
        // Without replacement text the proposal stays valid.
        return true;
      }

      // Valid only while the caret stays inside the replacement, e.g. offset 10 and "show" allow
      // 10 to 14.
      if (offset < getReplacementOffset()
          || offset > getReplacementOffset() + getReplacementString().length()) {
        // Offset is not within the declared range of this proposal, so never valid.
        return false;
      }

      // Verify the section of existing document text against the substring
      // we're planning on replacing.
      final String text =
          document.get(getReplacementOffset(), (offset - getReplacementOffset()));
      // Typed text is compared case-insensitively with the start of the replacement.
      return matchesPrefix(text);
    } catch (BadLocationException e) {
      LogUtil.logError(
          new LogContext(ReplacementProposal.this.getClass(), MarkerUtil.documentMarker(document)),
          e);
      return false;
    }
  }

  /**
   * Return {@code true} if the given prefix matches the replacement string.
   * 
   * @param prefix to match.
   * @return {@code true} if the prefix matches, {@code false} if not.
   */
  protected boolean matchesPrefix(String prefix) {
    if (isReplacementEmpty()) {
      return false;
    }

    // The caller keeps prefix length no greater than the replacement length, so substring does not
    // throw.
    return prefix.equalsIgnoreCase(getReplacementString().substring(0, prefix.length()));
  }

  /**
   * Return {@code true} if the replacement string is {@code null} or empty.
   * 
   * @return {@code true} if the replacement string us {@code null} or empty, otherwise {@code false}.
   */
  public boolean isReplacementEmpty() {
    return Strings.isEmpty(getReplacementString());
  }

  public boolean isCompleteAt(IDocument document, int offset) {
    try {
      if (isReplacementEmpty()) {
        // Without replacement text the proposal is never complete.
        return false;
      }

      // Complete only when the caret sits exactly at the end of the replacement and the typed text
      // matches it ignoring case.
      if (offset < getReplacementOffset()
          || offset != getReplacementOffset() + getReplacementString().length()) {
        // Offset is not at the end of the declared range of this proposal.
        return false;
      }

      final String text =
          document.get(getReplacementOffset(), (offset - getReplacementOffset()));
      return getReplacementString().equalsIgnoreCase(text);
    } catch (BadLocationException e) {
      LogUtil.logError(
          new LogContext(ReplacementProposal.this.getClass(), MarkerUtil.documentMarker(document)),
          e);
      return false;
    }
  }

  @Override
  public IInformationControlCreator getInformationControlCreator() {
    return null;
  }

  @Override
  public int getPrefixCompletionStart(IDocument document, int completionOffset) {
    return getReplacementOffset();
  }

  @Override
  public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
    return getReplacementString();
  }

  /**
   * Return {@code true} for insertable.
   * 
   * @return {@code true}
   */
  public boolean isAutoInsertable() {
    return autoInsertable;
  }

  /**
   * Set insertable.
   * 
   * @param autoInsertable {@code true} for insertable.
   */
  public void setAutoInsertable(boolean autoInsertable) {
    this.autoInsertable = autoInsertable;
  }

  public ITextViewer getTextViewer() {
    return textViewer;
  }

  public void setTextViewer(ITextViewer textViewer) {
    this.textViewer = textViewer;
  }

  /**
   * Return the completion context for this command.
   *
   * @return {@link CommandQuery} object.
   */
  public CommandQuery getCompletionContext() {
    return completionContext;
  }

  /**
   * Set the completion context for this command.
   *
   * @param completionContext {@link CommandQuery} object.
   */
  public void setCompletionContext(CommandQuery completionContext) {
    this.completionContext = completionContext;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StyledString getStyledDisplayString() {
    return new StyledString(getDisplayString());
  }

  /**
   * Show a status message in the status line.
   * 
   * @param message to display.
   */
  protected void showStatusMessage(String message) {
    // Any missing page, editor, site or status line shows up as a NullPointerException, which is
    // logged instead of propagated.
    try {
      IWorkbenchPage activePage = RalletixUi.getActiveWorkbenchPage();
      IEditorPart activeEditor = activePage.getActiveEditor();
      IEditorSite site = activeEditor.getEditorSite();
      IActionBars bars = site.getActionBars();
      IStatusLineManager statusLine = bars.getStatusLineManager();
      statusLine.setMessage(message);
    } catch (NullPointerException e) {
      Logger logger2 = LoggerFactory.getLogger(getClass());
      LogUtil.logError(logger2, e);
    }
  }
}
