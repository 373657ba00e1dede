package com.ralletix.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Several {@link ConflictRule rules} that apply together, e.g. the configuration types of both
 * sides of a comparison; as a connection interest, the set holds the router's session while they
 * apply.
 */
public class ConflictRuleSet extends NamedConnectionInterest {

	private final List<ConflictRule> rules;

	/**
	 * @param rules the rules of the set
	 */
	public ConflictRuleSet(ConflictRule[] rules) {
		// The name is built from the array as passed; an empty array gives the name [].
		super(Arrays.asList(rules).toString());
		// The clone keeps the caller's later writes to the array out of the set; the wrapper
		// blocks writes through getRules.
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
