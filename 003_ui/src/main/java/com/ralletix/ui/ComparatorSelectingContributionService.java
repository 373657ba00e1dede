package com.ralletix.ui;

import org.eclipse.ui.model.ContributionComparator;
import org.eclipse.ui.model.IContributionService;

/**
 * Pass-through proxy implementation for IContributionService that overrides a
 * getComparatorFor method to return a sorter that prioritizes Ralletix
 * property tabs.
 */
public class ComparatorSelectingContributionService implements IContributionService {

	private final IContributionService contributionService;

	public ComparatorSelectingContributionService(IContributionService existingContributionService) {
		// The wrapped service is required because every key other than "property" is passed
		// through to it.
		if (existingContributionService == null)
			throw new NullPointerException(getClass().getSimpleName()
				+ ": missing existingContributionService");
		this.contributionService = existingContributionService;
	}

	@Override
	public ContributionComparator getComparatorFor(String key) {
		// Only the "property" key gets the Ralletix sorter; a new comparator is built on each
		// call.
		if ("property".equals(key))
			return new RalletixContributionComparator();
		// Every other key is delegated unchanged to the wrapped service.
		return contributionService.getComparatorFor(key);
	}

}
