package com.ralletix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the score of a search match was computed: a value, its description and the values it was
 * computed from.
 */
public final class Explanation {

	private final float value;
	private final String description;
	private final List<Explanation> details;

	/**
	 * Copies an explanation of the index.
	 *
	 * @param explanation Lucene's explanation of a hit
	 */
	Explanation(final org.apache.lucene.search.Explanation explanation) {
		// Lucene gives a Number, which is narrowed to float here.
		this.value = explanation.getValue().floatValue();
		this.description = explanation.getDescription();
		final List<Explanation> list = new ArrayList<Explanation>();
		// The whole tree is copied recursively, so no Lucene object is kept.
		for (final org.apache.lucene.search.Explanation detail : explanation.getDetails()) {
			list.add(new Explanation(detail));
		}
		// The list is read-only, so callers cannot change the copied details.
		this.details = Collections.unmodifiableList(list);
	}

	/**
	 * @return the value explained
	 */
	public float getValue() {
		return this.value;
	}

	/**
	 * @return what the value stands for
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the explanations of the values this value was computed from
	 */
	public List<Explanation> getDetails() {
		return this.details;
	}

	@Override
	public String toString() {
		return this.value + " = " + this.description; //$NON-NLS-1$
	}
}
