package com.ralletix.ui;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Document listener that recomputes the annotation of the last marker of the owning model
 */
class ModelDocumentListener implements IDocumentListener {
	
	/*
	 * Owning model
	 */
	private ConfigurationMarkerAnnotationModel model;

	/**
	 * Constructor
	 * 
	 * @param owner Owning ConfigurationMarkerAnnotationModel 
	 */
	ModelDocumentListener(ConfigurationMarkerAnnotationModel owner){
		model = owner;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
	 */
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
	 */
	@Override
	public void documentChanged(DocumentEvent event) {
		// We have to re-calculate annotation location
		if(model.lastMarker != null){
			// Runs after every change to the document; nothing happens until the model has located
			// at least one marker.
			model.modifyMarkerAnnotation(model.lastMarker);
		}
	}
}
