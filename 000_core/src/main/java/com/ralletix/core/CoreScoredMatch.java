package com.ralletix.core;

/**
 * A ranked match of the core's search index that tells how its score was computed.
 */
public interface CoreScoredMatch extends CoreMatch, ScoredMatch {

	/**
	 * @return how the score was computed
	 */
	Explanation getExplanation();
}
