/*
 * Walks an IResourceDelta tree recursively, descending into each affected child that matches a
 * kind mask.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

public class ResourceDeltaCollector {

  /**
   * For each affected child matching mask, calls itself with the same mask and the same results
   * list.
   */
  protected void collectChangedResources(IResourceDelta delta, int mask,
      List<IResource> results) {

    // hidden members are included when removals are requested
    int depth = 0;
    // For example, a mask of REMOVED|CHANGED sets the member flags to INCLUDE_HIDDEN, while ADDED
    // alone leaves them at 0.
    if ((IResourceDelta.REMOVED & mask) != 0) {
      depth = IContainer.INCLUDE_HIDDEN;
    }

    IResourceDelta[] changes = delta.getAffectedChildren(mask, depth);
    // The loop runs only when getAffectedChildren returned a non-null array.
    if (changes != null) {
      for (final IResourceDelta resourceDelta : changes) {
        collectChangedResources(resourceDelta, mask, results);
      }
    }
  }

}
