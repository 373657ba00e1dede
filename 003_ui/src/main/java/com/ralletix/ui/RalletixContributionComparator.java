package com.ralletix.ui;

import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.model.ContributionComparator;
import org.eclipse.ui.model.IComparableContribution;

/**
 * Overrides common view sorter category to make Ralletix property tabs
 * predictably first. 
 */
public class RalletixContributionComparator extends ContributionComparator {

	@Override
	public int category(IComparableContribution o) {
		if (o instanceof IPluginContribution) {
			IPluginContribution pc = (IPluginContribution) o;
			String localId = pc.getLocalId();
			// Only the local id prefix is checked; any contribution whose id starts with it sorts
			// before all others.
			if (localId.startsWith("com.ralletix"))
				return -1;
		}
		// Everything else keeps the category the base comparator assigns.
		return super.category(o);
	}

}
