package com.ralletix.core;

import java.util.Collection;

/**
 * A set of commits of one router, such as its commit history ({@link CommitLog}).
 */
public interface CommitRecord {

	/**
	 * @return the commits of the set
	 */
	Collection<Commit> getCommits();
}
