/*
 * Orders text search matches by score, highest first, and breaks ties with the view's element
 * comparator on the matched parts. Any pair that is not two matches falls back to the default
 * ViewerComparator ordering.
 */
package com.ralletix.ui;

import com.ralletix.core.TextSearchMatch;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class ScoreComparator extends ViewerComparator {
	private SearchResultView view;

	ScoreComparator(SearchResultView view) {
		this.view = view;
	}
	
	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (o1 instanceof TextSearchMatch && o2 instanceof TextSearchMatch) {
			TextSearchMatch p1 = (TextSearchMatch) o1;
			TextSearchMatch p2 = (TextSearchMatch) o2;
			
			// Comparing p2 to p1 reverses the natural order: with p1 = 0.9 and p2 = 0.5 the result
			// is negative, so p1 sorts first.
			int x = (new Float(p2.getScore()))
					.compareTo(p1.getScore());
			if (x != 0)
				return x;
			
			return view.getElementComparator().compare(p1.getPart(), p2.getPart());
		}
		return super.compare(viewer, o1, o2);
	}

}
