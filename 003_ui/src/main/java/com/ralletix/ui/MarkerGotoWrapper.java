package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Goes to markers of a {@link ConfigurationEditor}: a marker that names a configuration location
 * selects the element it names in the document, whose text may have moved since the marker was
 * made; any other marker (or one made before the document is loaded) is left to the editor's own
 * {@link IGotoMarker}.
 */
public class MarkerGotoWrapper implements IGotoMarker {

	private final ConfigurationEditor editor;
	private final IGotoMarker base;

	/**
	 * @param editor the editor
	 * @param base the editor's own marker navigation, or null
	 */
	public MarkerGotoWrapper(ConfigurationEditor editor, IGotoMarker base) {
		if (editor == null) {
			// Fails when the wrapper is built, not when the first marker arrives.
			throw new NullPointerException(getClass().getSimpleName() + ": missing editor"); //$NON-NLS-1$
		}
		this.editor = editor;
		this.base = base;
	}

	@Override
	public void gotoMarker(IMarker marker) {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		// Before the document is loaded there is no region to look up, so the marker goes to the
		// editor's own navigation.
		final IRegion region = document == null ? null : document.getMarkerRegion(marker);
		if (region != null) {
			editor.selectAndReveal(region.getOffset(), region.getLength());
		}
		else if (base != null) {
			// With a null base, a marker that names no region selects nothing.
			base.gotoMarker(marker);
		}
	}
}
