package com.ralletix.core;

/**
 * A {@link CompletionProposal} made of a name and a description.
 */
public class BasicProposal implements CompletionProposal {

	private final String name;

	private final String description;

	private final boolean direct;

	private final boolean exactMatch;

	/**
	 * @param name        the text proposed
	 * @param description what is proposed
	 * @param direct      true when taking the proposal runs it at once
	 * @param exactMatch  true when the proposal matches the whole input
	 */
	public BasicProposal(String name, String description, boolean direct, boolean exactMatch) {
		this.name = name;
		this.description = description;
		this.direct = direct;
		this.exactMatch = exactMatch;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isDirect() {
		return direct;
	}

	@Override
	public boolean isExactMatch() {
		return exactMatch;
	}

	@Override
	public String toString() {
		// Only the name is returned, so a list that shows proposals by toString shows the text
		// that is inserted, not the description.
		return name;
	}
}
