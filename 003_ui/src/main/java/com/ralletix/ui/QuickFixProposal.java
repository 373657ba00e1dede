package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IMarkerResolution;

/**
 * Content assist proposal that can also act as a quick fix proposal.
 * 
 * <p>
 * This base class does not set a position in which the proposal replaces content in a document. Derived
 * classes implement the specific nature of the replacement.
 * </p>
 */
public abstract class QuickFixProposal implements ICompletionProposal, IMarkerResolution {

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract String getLabel();

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract void run(IMarker marker);

  @Override
  public abstract void apply(IDocument document);

  @Override
  public Point getSelection(IDocument document) {
    // Null means the editor keeps its own selection after apply.
    return null;
  }

  @Override
  public String getAdditionalProposalInfo() {
    return null;
  }

  @Override
  public String getDisplayString() {
    return getLabel();
  }

  @Override
  public Image getImage() {
    return null;
  }

  @Override
  public IContextInformation getContextInformation() {
    return null;
  }
}
