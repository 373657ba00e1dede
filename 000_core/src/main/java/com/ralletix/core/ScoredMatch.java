package com.ralletix.core;

/**
 * A match ranked by how well it fits the query.
 */
public interface ScoredMatch extends SearchMatch {

	/**
	 * @return the score; a higher score is a better match
	 */
	float getScore();
}
