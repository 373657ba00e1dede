package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * A marker annotation model for configuration files track the document changes and update the annotation position accordingly
 */
public class ConfigurationMarkerAnnotationModel extends ResourceMarkerAnnotationModel {
	
	/*
	 * List of known search result types
	 */
	private final static List<String> SEARCH_RESULT_TYPES = Arrays.asList(
			"org.eclipse.search.results", //$NON-NLS-1$
			"org.eclipse.search.filteredResults" //$NON-NLS-1$
	);

	private ModelDocumentListener documentListener;


	// the last marker whose position was computed from the document
	IMarker lastMarker;

	/**
	 * List of recomputed regions.
	 *
	 * <p>The positions of the next search result annotations are replaced by these regions
	 */
	private final List<RalletixMatch> pendingRegions = new ArrayList<>();

	public ConfigurationMarkerAnnotationModel(IResource resource) {
		super(resource);
		documentListener = new ModelDocumentListener(this);
	}

	@Override
	protected MarkerAnnotation createMarkerAnnotation(IMarker marker) {
		return new ProblemMarkerAnnotation(marker);
	}

	/**
	 * When the document can locate the marker, its region is used and the listener is attached so
	 * the position is recomputed on edits; otherwise the resource's marker attributes decide the
	 * position.
	 */
	@Override
	protected Position createPositionFromMarker(IMarker marker) {
		// get the marker location specified by the configuration document
		if(this.fDocument instanceof ConfigurationDocument){
			ConfigurationDocument configDocument = (ConfigurationDocument)this.fDocument;
			IRegion markerRegion = configDocument.getMarkerRegion(marker);
			if(markerRegion != null){
				// install listener on the document
				configDocument.addDocumentListener(documentListener);
				// Only the most recently located marker is kept, so document changes recompute
				// that single marker.
				this.lastMarker = marker;
				return new Position(markerRegion.getOffset(), markerRegion.getLength());
			}
		}
		return super.createPositionFromMarker(marker);
	}

	/**
	 * Replaces the annotations of the model.
	 *
	 * <p>Search result annotations still at their initial position are moved to the pending regions.
	 */
	@Override @SuppressWarnings("rawtypes")
	protected synchronized void replaceAnnotations(Annotation[] annotationsToRemove, Map annotationsToAdd, boolean fireModelChanged) throws BadLocationException {
		// Pending regions are used in order, one per search result annotation that is still at its
		// initial position, and other annotations are left as they are. A removal alone adds none
		// (annotationsToAdd may be null, as for the text viewer's inlined annotations).
		for (Object element : annotationsToAdd == null ? Collections.emptySet() : annotationsToAdd.entrySet()) {
			@SuppressWarnings("unchecked")
			final Map.Entry<Annotation, Position> current	= (Map.Entry<Annotation, Position>) element;
			final Annotation annotation	= current.getKey();
			final Position position		= current.getValue();

			if (!pendingRegions.isEmpty() && SEARCH_RESULT_TYPES.contains(annotation.getType())) {
				if (RalletixMatch.isInitialPosition(position)) {
					// The first pending region is consumed, so regions must be added in the same
					// order as the matching annotations arrive.
					final RalletixMatch pendingRegion = pendingRegions.remove(0);					
					position.setOffset(pendingRegion.getOffset()); // rewrite location with the pending region
					position.setLength(pendingRegion.getLength()); // rewrite location with the pending region
				}
			}
		}

		// Regions left unused are dropped so they cannot be applied to a later batch.
		pendingRegions.clear();

		super.replaceAnnotations(annotationsToRemove, annotationsToAdd, fireModelChanged);
	}

	/**
	 * Add a region to recompute a location map for Eclipse.
	 * @param region	The RalletixMatch to add.
	 */
	final synchronized void addPendingRegion(RalletixMatch region) {
		// Synchronized on the model, like replaceAnnotations, so adding a region and consuming
		// regions do not interleave.
		pendingRegions.add(region);
	}
}
