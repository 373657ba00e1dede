/*
 * Feeds a table viewer from a text search result, showing only elements whose displayed match
 * count is above zero and honoring the page's element limit. getElements builds the list when the
 * input is set. elementsChanged applies incremental changes: it adds new rows only into slots
 * still free under the limit, updates rows already shown and removes elements with no displayed
 * matches.
 */
package com.ralletix.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.swt.widgets.Table;

public class TableSearchContentProvider extends SearchResultContentProvider
{

	public TableSearchContentProvider(BaseSearchViewPage viewPage)
	{
		super(viewPage);
	}

	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof AbstractTextSearchResult)
		{
			AbstractTextSearchResult result = (AbstractTextSearchResult) inputElement;
			Set<Object> filteredChildren = new HashSet<Object>();
			Object[] elements = result.getElements();
			// A null limit returns every element unfiltered, even elements with no displayed
			// matches.
			Integer elementLimit = getViewPage().getElementLimit();

			if (elementLimit != null)
			{
				int limit = getViewPage().getElementLimit();
				for (int i = 0; i < elements.length; i++)
				{
					if (getViewPage().getDisplayedMatchCount(elements[i]) > 0)
					{
						filteredChildren.add(elements[i]);

						// A limit of -1 disables the cap; because the set is a HashSet, the
						// returned order does not follow the result's element order.
						if (limit != -1 && limit < filteredChildren.size())
							break;
					}
				}
				return filteredChildren.toArray();
			}
			else
			{
				return elements;
			}
		}
		return emptyElements;
	}

	public void elementsChanged(Object[] updatedElements)
	{

		if (getSearchResult() == null)
		{
			return;
		}

		TableSearchContentProvider provider = this;
		// Free slots are computed once before the loop and spent per added element, so one batch
		// cannot add more rows than the limit leaves room for.
		int allowedSlots = provider.remainingSlots();

		TableViewer viewer = (TableViewer) getViewPage().getViewer();

		Set<Object> toUpdate = new HashSet<Object>();
		Set<Object> toAdd = new HashSet<Object>();
		Set<Object> toRemove = new HashSet<Object>();

		for (int i = 0; i < updatedElements.length; i++)
		{
			if (getViewPage().getDisplayedMatchCount(updatedElements[i]) > 0)
			{
				// testFindItem detects elements that already have a row. A new element that finds
				// no free slot is left out of this batch.
				if (viewer.testFindItem(updatedElements[i]) != null)
				{
					toUpdate.add(updatedElements[i]);
				}
				else
				{
					if (allowedSlots > 0)
					{
						toAdd.add(updatedElements[i]);
						allowedSlots--;
					}
				}
			}
			else
			{
				toRemove.add(updatedElements[i]);
			}
		}

		// Add new elements within limit
		viewer.add(toAdd.toArray());
		// Update existing elements
		viewer.update(toUpdate.toArray(), null);

		// Remove filtered elements
		viewer.remove(toRemove.toArray());
	}

	/**
	 * Example: a limit of 100 with 97 rows gives 3; 100 or more rows gives 0; a null limit or -1
	 * gives Integer.MAX_VALUE.
	 */
	private int remainingSlots()
	{
		int limit = -1;

		if (getViewPage().getElementLimit() != null)
		{
			limit = getViewPage().getElementLimit();
		}

		if (limit != -1)
		{
			Table table = (Table) getViewPage().getViewer().getControl();
			int itemCount = table.getItemCount();
			if (itemCount >= limit)
				return 0;
			else
				return (limit - itemCount);
		}
		else
		{
			// no limit; just return any arbitrarily large number
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * refresh re-reads getElements, which rebuilds the rows from the current input under the same
	 * filter and limit.
	 */
	public void clear() { getViewPage().getViewer().refresh(); }
}
