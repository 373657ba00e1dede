/*
 * Orders resources by simple name first and, when names are equal, by full workspace path. This
 * separates resources that share a name but sit in different folders.
 */
package com.ralletix.ui;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

public class ResourceComparator implements Comparator {

  public int compareResources(IResource resource1, IResource resource2) {
    String name1 = resource1.getName();
    String name2 = resource2.getName();

    if (!name1.equals(name2)) {
      // For example, "a.txt" against "b.txt" is negative whatever folders the two files are in;
      // the path is compared only when the names tie.
      return name1.compareTo(name2);
    }

    name1 = resource1.getFullPath().toString();
    name2 = resource2.getFullPath().toString();

    return name1.compareTo(name2);
  }

  @Override
  public int compare(Object arg0, Object arg1) {
    // Raw Comparator: an argument that is not an IResource throws ClassCastException.
    return compareResources((IResource) arg0, (IResource) arg1);
  }

}
