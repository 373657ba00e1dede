/*
 * Answers expression property tests. "isCommit" holds when the target is a Commit, and
 * "isCommitSet" holds when it is a CommitRecord; any other property yields false.
 */
package com.ralletix.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitRecord;

/**
 * Property tester for commits.
 * 
 */
public class CommitPropertyTester extends PropertyTester {
	
	public static final String COMMIT_PROPERTY = "isCommit";
	public static final String COMMIT_SET_PROPERTY = "isCommitSet";
	
	private static final List<String> SUPPORTED_PROPERTIES = Arrays.asList(
		    COMMIT_PROPERTY, 
		    COMMIT_SET_PROPERTY
	);

	/**
	 * args and expectedValue are never read, so the result depends only on the property name and
	 * the target's type.
	 */
	public boolean test(Object target, String property, Object[] args,
			Object expectedValue) {
		if (SUPPORTED_PROPERTIES.contains(property)) {
			if (COMMIT_PROPERTY.equals(property)) {
				return target instanceof Commit;
			} else if (COMMIT_SET_PROPERTY.equals(property)) {
				return target instanceof CommitRecord;
			}
		}
		return false;
	}
}
