package com.ralletix.ui;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

/**
 * Orders resources by full path string, so two resources are equal in a map exactly when their
 * paths match. The manager argument is not stored.
 */
class ResourcePathComparator implements Comparator {

	private RouterManager manager;
	
	ResourcePathComparator(RouterManager manager) {
	}
	
	/*
	 * Compares the full paths of two resources.
	 * 
	 * @param o1 first resource to compare
	 * @param o2 second resource to compare
	 * 
	 * @return an int < 0 if o1's path is less than o2's path,
	 * an int > 0 if o1's path is greater than o2's path,
	 * 0 if o1's path is identical to o2's path
	 */
	public int compareFullPath(IResource o1, IResource o2) {
		String path1 = o1.getFullPath().toString();
		String path2 = o2.getFullPath().toString();
		return path1.compareTo(path2);
	}

	/**
	 * @see #compareFullPath(IResource, IResource) 
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareFullPath((IResource) o1, (IResource) o2);
	}

}
