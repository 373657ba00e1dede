/*
 * Offers quick fixes in a configuration editor by polling a fixed collection of marker fix
 * generators. canFix asks each applicable generator for marker resolutions.
 * computeQuickAssistProposals resolves the element at the caret offset and collects every
 * generator's proposals. It also records any ConfigurationException for getErrorMessage.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogUtil;

/**
 * Provider to obtain quick assist information about a particular document location and marker, if any.
 */
public class QuickAssistProcessor implements IQuickAssistProcessor {

  private static final Logger logger = LoggerFactory.getLogger(QuickAssistProcessor.class);

  private final Collection<MarkerFixGenerator> providers;

  /**
   * Null unless the most recent computeQuickAssistProposals call hit a ConfigurationException.
   */
  private String errorMessage;

  /**
   * Quick assist processor for the list of {@code MarkerFixGenerator providers}.
   * 
   * @param providers to process.
   */
  public QuickAssistProcessor(Collection<MarkerFixGenerator> providers) {
    this.providers = providers;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public boolean canFix(Annotation annotation) {
    // Only marker annotations are considered; the first applicable generator that yields at least
    // one resolution makes the answer true, otherwise it is false.
    if (annotation instanceof MarkerAnnotation) {
      IMarker marker = ((MarkerAnnotation) annotation).getMarker();
      for (MarkerFixGenerator generator : providers) {
        if (generator.isApplicable()) {
          IMarkerResolution[] resolutions = generator.getResolutions(marker);
          if (resolutions != null && resolutions.length > 0) {
            return true;
          }
        }
      }
    }

    return false;
  }

  @Override
  public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
    // Always false, regardless of the invocation context.
    return false;
  }

  @Override
  public ICompletionProposal[] computeQuickAssistProposals(
      IQuickAssistInvocationContext invocationContext) {
    // Cleared first so an error from an earlier call is not reported after this one.
    errorMessage = null;

    List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>(2);
    IDocument document = invocationContext.getSourceViewer().getDocument();
    // Other document types yield an empty array.
    if (document instanceof ConfigurationDocument) {
      ConfigurationDocument configDoc = (ConfigurationDocument) document;
      OffsetPosition location = new OffsetPosition(configDoc, invocationContext.getOffset());

      try {
        ConfigElement parsedNode = configDoc.getDocumentModel().getPartAt(location);
        // Unlike canFix, isApplicable is not checked here; proposals from every provider are
        // appended in the collection's iteration order.
        for (MarkerFixGenerator generator : providers) {
          Collection<? extends QuickFixProposal> resolutions =
              generator.createResolutions(parsedNode);
          proposals.addAll(resolutions);
        }
      } catch (ConfigurationException e) {
        // The error is logged and kept for getErrorMessage, and any proposals added before the
        // failure are still returned.
        LogUtil.logError(logger, e);
        errorMessage = ExceptionFormatter.format(e);
      }
    }

    return proposals.toArray(new ICompletionProposal[proposals.size()]);
  }
}
