package com.ralletix.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/**
 * Template context bound to a router.
 */
public class TemplateEvaluationContext extends TemplateContext {
	
	/**
	 * Never null; the constructor rejects null.
	 */
	final Router router;

	public TemplateEvaluationContext(TemplateContextType type, Router router) {
		super(type);
		// Fails early, since translation and resolution need the router.
		if (router == null)
			throw new NullPointerException(this.getClass().getSimpleName() + ": missing router");
		this.router = router; 
	}
	
	@Override
	public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException {
		// template translation
		TemplateTranslator translator = new RouterTemplateTranslator(this);
		TemplateBuffer buffer = translator.translate(template);
		// Variables are resolved after translation, on the translated buffer.
		getContextType().resolve(buffer, this);			
		
		return buffer;
	}

    /**
     * This method allows the <code>TemplateContextType</code> to verify if this context supports
     * the evaluation of a given template. This implementation always returns <code>true</code>.
     *
     * @param template the template to check
     * @return <code>true</code> if the context can evaluate the given template
     * @see Template
     */
	@Override
	public boolean canEvaluate(Template template) {
		return true;
	}

}
