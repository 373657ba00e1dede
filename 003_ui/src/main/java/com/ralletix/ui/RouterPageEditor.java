package com.ralletix.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;

import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.SimpleProgressMonitorProvider;

/**
 * Abstract base class for child pages of the RouterEditor
 */
public abstract class RouterPageEditor 
extends AbstractDecoratedTextEditor
implements RouterEditorPart {
	private RalletixEditor routerEditor;
	private int pageIndex = -1;
	// Allows collapsing repeated mark in navigation history
	//  calls to a single occurrence
	private boolean historyMarked = false;
	@Override
	public RalletixEditor getConfigurationEditor() {
		return routerEditor;
	}
	@Override
	public void bindEditor(final RalletixEditor editor) {
		routerEditor = editor;
	}
	public void setPageIndex(final int index) {
		pageIndex = index;
	}
	/**
	 * Highlights the line in the vertical ruler, without moving the cursor.
	 * 
	 * @param line the line number, starting at 1 as the core's locations do
	 */
	@Override
	public void setHighlightedLine(final int line) {
		try {
			final IRegion region = getDocumentProvider().getDocument(getEditorInput()).getLineInformation(line - 1);
			setHighlightRange(region.getOffset(), region.getLength(), false);
		} catch (final BadLocationException e) {
			throw new IllegalArgumentException(String.format("No line %d in %s", line, getTitle()), e); //$NON-NLS-1$
		}
	}
	/**
	 * Resets the history flag so the next navigation mark is 
	 * forwarded again.
	 * <p>
     * {@inheritDoc}
     * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor#selectAndReveal(int, int, int, int)
     */
	@Override
	protected void selectAndReveal(final int selectionOffset, final int selectionLength,
	        final int revealOffset, final int revealLength) {
		
		// A new selection starts a new navigation step, so the next mark is forwarded again.
		historyMarked = false;
		super.selectAndReveal(selectionOffset, selectionLength, revealOffset, 
				revealLength);
	}
	
	/**
	 * Makes this page the active editor of the containing RouterEditor.
     */
	protected void notifyRouterEditor() {
		// Skipped when there is no container, when this page is the container, or when it is
		// already the active page.
		if (hasOtherRouterEditor()) {
			((RouterEditor) getConfigurationEditor())
					.setActiveEditor(this);
		}
	}
	
	/**
	 * @return true if this page has a containing editor other than itself 
	 * whose active part is not this page.
	 */
	private boolean hasOtherRouterEditor() {
		RouterEditorPart editor;
		return (getConfigurationEditor() != null) && 
				(getConfigurationEditor() != this) &&
				((editor = getConfigurationEditor().getDataModel()) != this);
	}
	/**
	 * Also marks the active part of the containing editor.
	 * <p>
	 * {@inheritDoc}
	 * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor
	 * 					#markInNavigationHistory()
	 */
	@Override
	public void markInNavigationHistory() {
		super.markInNavigationHistory();
		RouterEditorPart editor;
		if ((!historyMarked) && hasOtherRouterEditor()) {
			// The active page may be null, and then nothing is forwarded, but the flag is still
			// set.
			if ((editor = getConfigurationEditor().getDataModel()) != null) {
				editor.markInNavigationHistory();
			}
			// Mark only once until the next selectAndReveal
			historyMarked = true;
		}
	}
	
	/**
	 * Create a location without position data
	 * <p>
     * {@inheritDoc}
     */
	@Override
	public INavigationLocation createEmptyNavigationLocation() {
		return new PageNavigationLocation(this);
	}
	/**
	 * Creates a location that remembers the page index.
	 * <p>
     * {@inheritDoc}
     */
	@Override
	public INavigationLocation createNavigationLocation() {
		// The recorded page index lets navigation return to this page of the multi-page editor.
		return new PageNavigationLocation(this, pageIndex);
	}
	
	/**
	 * Returns the provider of the containing editor, or a new basic 
	 * provider if there is none.
	 */
	public ProgressMonitorProvider getNavigationState() {
		if ((getConfigurationEditor() != null) && 
				(getConfigurationEditor() != this)) {
			return getConfigurationEditor().getNavigationState();
		}
		// A fresh provider is returned on each call when there is no containing editor, so no
		// state is shared between calls.
		return new SimpleProgressMonitorProvider();
	}
}
