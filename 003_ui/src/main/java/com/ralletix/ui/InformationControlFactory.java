/*
 * Creates a plain DefaultInformationControl in the given shell for each hover of an
 * AnnotationHoverWrapper, which makes a new factory every time its hover control creator is
 * requested.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates default information controls for the hovers of an
 * {@link AnnotationHoverWrapper}.
 * 
 */
class InformationControlFactory implements IInformationControlCreator {

	private AnnotationHoverWrapper annotationHoverWrapper;

    InformationControlFactory(AnnotationHoverWrapper annotationHoverWrapper) {
    }

    @Override
    public IInformationControl createInformationControl(Shell parent) {
        return new DefaultInformationControl(parent);
    }
}
