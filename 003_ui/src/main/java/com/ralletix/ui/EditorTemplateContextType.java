/*
 * Declares the "editor" template context type, whose templates can use the word-selection variable
 * to insert the currently selected text.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Template context type for the editor.
 */
public class EditorTemplateContextType extends TemplateContextType {
	public final static String EDITOR_CONTEXT_ID= "editor";

	public EditorTemplateContextType() {
		super(EDITOR_CONTEXT_ID, "Editor");
		addResolver(new GlobalTemplateVariables.WordSelection());
	}
	
}
