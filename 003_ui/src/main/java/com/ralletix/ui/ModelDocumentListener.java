package com.ralletix.ui;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.MarkerAnnotation;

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
			// Recomputes the marker's region from the document and moves its annotation there.
			MarkerAnnotation annotation = model.getMarkerAnnotation(model.lastMarker);
			IRegion region = ((ConfigurationDocument) event.getDocument()).getMarkerRegion(model.lastMarker);
			if (annotation != null && region != null) {
				model.modifyAnnotationPosition(annotation, new Position(region.getOffset(), region.getLength()));
			}
		}
	}
}
