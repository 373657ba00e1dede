/*
 * Delegates annotation hover text to a wrapped IAnnotationHover while supplying the extended hover
 * behaviour JFace asks for: a control creator, a one-line hover range and no mouse-cursor
 * handling. The range-based getHoverInfo falls back to the wrapped line-based call using only the
 * range's start line.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHoverExtension;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineRange;

/**
 * Wrapper for another {@link IAnnotationHover} that adds a hover control
 * creator and single-line hover ranges.
 * 
 */
public class AnnotationHoverWrapper implements IAnnotationHover, IAnnotationHoverExtension {

    private final IAnnotationHover wrappedAnnotationHover;

    public AnnotationHoverWrapper(IAnnotationHover wrappedAnnotationHover) {
        // A null wrapped hover is rejected here, so the delegating methods never need a null
        // check.
        if (wrappedAnnotationHover == null) {
            throw new NullPointerException(this.getClass().getSimpleName()
                    + ": missing wrappedAnnotationHover");
        }
        this.wrappedAnnotationHover = wrappedAnnotationHover;
    }

    @Override
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        return this.wrappedAnnotationHover.getHoverInfo(sourceViewer, lineNumber);
    }

    @Override
    public IInformationControlCreator getHoverControlCreator() {
        return new InformationControlFactory(this);
    }

    @Override
    public boolean canHandleMouseCursor() {
        // Returning false tells JFace the mouse cannot be moved into the hover without it closing.
        return false;
    }

    @Override
    public Object getHoverInfo(ISourceViewer sourceViewer, ILineRange hoverLineRange, int visibleLines) {
        return getHoverInfo(sourceViewer, hoverLineRange.getStartLine());
    }

    @Override
    public ILineRange getHoverLineRange(ISourceViewer viewer, int lineNumber) {
        return new LineRange(lineNumber, 1);
    }
}
