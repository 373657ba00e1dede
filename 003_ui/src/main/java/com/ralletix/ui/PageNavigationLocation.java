/*
 * Navigation history entry that records a text selection plus the page index of a RouterEditor.
 * Going back or forward reopens the right page before the selection is restored.
 */
package com.ralletix.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextSelectionNavigationLocation;

/**
 * A text selection location that also remembers the page of a multi-page
 * router editor.
 * @see {@link TextSelectionNavigationLocation}
 *
 */
public class PageNavigationLocation extends TextSelectionNavigationLocation {
	private static final String PAGE_INDEX_KEY = "page_index";
	private int pageIndex;
	
	public PageNavigationLocation(ITextEditor editor, int pageIndex) {
		super(editor, true);
		this.pageIndex = pageIndex;
	}
	
	/**
	 * pageIndex stays 0 here, and restoreState may later overwrite it from the memento.
	 */
	public PageNavigationLocation(ITextEditor editor) {
		super(editor, false);
	}
	
	@Override
	public void restoreLocation() {
		IEditorPart part = super.getEditorPart();
		// Activates the stored page before the superclass restores the selection; a negative index
		// leaves the current page alone.
		if (part instanceof RouterEditor && pageIndex >= 0) {
			((RouterEditor)part).setActivePage(this.pageIndex);
		}
		super.restoreLocation();
	}
	
	@Override
	public void restoreState(IMemento memento) {
		super.restoreState(memento);
		final Integer tmpPageIndex = memento.getInteger(PAGE_INDEX_KEY);
		if (tmpPageIndex != null) {
			this.pageIndex = tmpPageIndex;
		}
	}
	
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		memento.putInteger(PAGE_INDEX_KEY, this.pageIndex);
	}
	
	@Override
	protected IEditorPart getEditorPart() {
		IEditorPart part = super.getEditorPart();
		// Redirects the superclass to the nested page editor, so its text selection logic works on
		// that page.
		if (part instanceof RouterEditor && pageIndex >= 0) {
			return ((RouterEditor)part).getEditor(pageIndex);
		}
		return part;
	}
}
