package com.ralletix.ui;

import java.text.Collator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.Strings;

public class ResourceViewerSorter extends ViewerSorter {

	/**
	 * Constructor for ResourceViewerSorter.
	 */
	public ResourceViewerSorter() {
		super();
	}

	/**
	 * Creates a resouce sorter that will use the given collator to sort strings.
	 * @param collator the collator to use
	 */
	public ResourceViewerSorter(Collator collator) {
		super(collator);
	}

	/**
	 * @see ViewerSorter#compare(Viewer, Object, Object)
	 */
	public int compare(Viewer viewer, Object obj1, Object obj2) {
		// Outline nodes are ordered by their start in the text.
		if (obj1 instanceof OutlineNode && obj2 instanceof OutlineNode) {
			ConfigElement element1 = ((OutlineNode) obj1).getPart();
			ConfigElement element2 = ((OutlineNode) obj2).getPart();
			return element1.compareWith(element2).sign();
		} else if (obj1 instanceof Router && obj2 instanceof Router) {
			Router routerA = ((Router)obj1);
			Router routerB = ((Router)obj2);
			// Routers are compared by name, case-sensitively, only when both names are non-empty;
			// otherwise the inherited comparison is used.
			if (Strings.isNotEmpty(routerA.getName()) && Strings.isNotEmpty(routerB.getName())) {
				return routerA.getName().compareTo(routerB.getName());
			}
		}
		return super.compare(viewer,obj1,obj2);
	}

	/**
	 * @see ViewerSorter#category(Object)
	 */
	public int category(Object element) {
		// Containers sort first, then routers, then everything else; ranks are compared before
		// compare() is called.
		if (element instanceof IContainer)
			return 0;
		if (element instanceof Router)
			return 1;
		return 2;
	}

}
