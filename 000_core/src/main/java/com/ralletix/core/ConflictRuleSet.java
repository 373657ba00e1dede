package com.ralletix.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Several {@link ConflictRule rules} that apply together, e.g. the configuration types of both
 * sides of a comparison.
 */
public class ConflictRuleSet implements ConflictRule {

	private final List<ConflictRule> rules;

	/**
	 * @param rules the rules of the set
	 */
	public ConflictRuleSet(ConflictRule[] rules) {
		this.rules = Collections.unmodifiableList(Arrays.asList(rules.clone()));
	}

	/**
	 * @return the rules of the set, in the order given
	 */
	public List<ConflictRule> getRules() {
		return rules;
	}

	@Override
	public String toString() {
		return rules.toString();
	}
}
