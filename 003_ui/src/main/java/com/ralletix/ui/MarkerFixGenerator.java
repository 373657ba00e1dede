/*
 * Supplies quick fixes for a marker by finding the parsed element behind it in an open editor and
 * passing that element to the subclass's createResolutions.
 */
package com.ralletix.ui;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

import com.ralletix.core.ConfigElement;

/**
 * Base class for a supplier of quick fixes for markers.
 */
public abstract class MarkerFixGenerator implements IMarkerResolutionGenerator {

  /**
   * Shared zero-length array returned whenever no element is found for the marker.
   */
  private static final IMarkerResolution[] EMPTY_RESOLUTIONS = new IMarkerResolution[0];

  /**
   * Defaults to true; QuickAssistProcessor.canFix skips any generator that returns false.
   */
  public boolean isApplicable() {
    return true;
  }

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker) {
    ConfigElement parsed = findParsedNode(marker);
    if (parsed != null) {
      Collection<? extends QuickFixProposal> resolutions = createResolutions(parsed);
      return resolutions.toArray(new IMarkerResolution[resolutions.size()]);
    } else {
      return EMPTY_RESOLUTIONS;
    }
  }

  public abstract Collection<QuickFixProposal> createResolutions(ConfigElement node);

  /**
   * Returns null when the marker's resource is not a file, no active editor is registered for it,
   * the editor has no document, or the document maps no element to the marker.
   */
  private static ConfigElement findParsedNode(IMarker marker) {
    ConfigElement parsed = null;
    IResource resource = marker.getResource();
    if (resource.getType() == IResource.FILE) {
      IFile file = (IFile) resource;
      RalletixEditor editor = ConfigEditorRegistry.getInstance().findActiveEditor(file);
      if (editor != null) {
        ConfigurationDocument document = editor.getConfigurationDocument();
        if (document != null) {
          parsed = document.getMarkerElement(marker);
        }
      }
    }
    return parsed;
  }
}
