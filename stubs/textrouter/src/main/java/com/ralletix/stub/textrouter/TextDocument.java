/*
 * Stand-in for a device plug-in's configuration document: the text with the model parsed from it.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.Router;

/**
 * A document of a text router's configuration: its model is parsed from the document's text and
 * attached when the document is made, and checked again whenever the text is parsed again.
 */
class TextDocument extends ConfigurationDocument {

	private final ConfigurationModel model;

	TextDocument(Router router, ConfigurationSource session, String resourcePath) throws ConfigurationException {
		super(router, session);
		model = session.getType().createModel(resourcePath, get());
		attachModel(model);
	}

	@Override
	public ConfigurationModel getDocumentModel() {
		return model;
	}

	@Override
	public ITextSelection selectRange(int start, int end) {
		return textSelection(start, end);
	}

	@Override
	protected void clearRange(ConfigurationLocation start, ConfigurationLocation end) {
		try {
			int from = getOffset(start);
			int to = getOffset(end);
			for (Position position : getPositions(POSITION_CATEGORY)) {
				if (position.getOffset() >= from && position.getOffset() <= to) {
					removePosition(POSITION_CATEGORY, position);
				}
			}
		} catch (BadLocationException | BadPositionCategoryException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The text was parsed again: the markers of the parts it replaced go, and the new parts are
	 * checked and get their positions and markers.
	 */
	public void onPartsReset() {
		if (isValid()) {
			model.validate();
		}
		removeAllMarkers();
		addElement(model);
	}

	public void onPartUpdated(ConfigElement part) {
		refreshMarker(part);
	}

	// The model fires no other changes: it is parsed again as a whole.

	public void onPartAdded(ConfigElement part) {
	}

	public void onPartRemoved(ConfigElement part) {
	}

	public void onChildAdded(ConfigElement part, ConfigurationLocation location) {
	}

	public void onChildRemoved(ConfigElement part, ConfigurationLocation location) {
	}

	public void onDetached(ConfigSection part) {
	}
}
