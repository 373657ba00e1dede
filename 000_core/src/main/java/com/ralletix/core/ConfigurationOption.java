package com.ralletix.core;

/**
 * Where one configuration element or location lies relative to another: before it, after it, or over
 * it. It is also the place of an insert, move or copy relative to its target section.
 */
public enum ConfigurationOption {
	/** Before the other element (or location). */
	BEFORE(-1),
	/** After the other element (or location). */
	AFTER(1),
	/** Over (inside, or at the same place as) the other element (or location). */
	OVERLAP(0),
	/** Resolution may fall back to the nearest element when the exact one is gone. */
	FALLBACK(0);

	/**
	 * OVERLAP and FALLBACK both hold 0, so the sign alone cannot tell them apart; compare the
	 * constants themselves when that matters.
	 */
	private final int sign;

	ConfigurationOption(int sign) {
		this.sign = sign;
	}

	/**
	 * @return -1 for {@link #BEFORE}, 1 for {@link #AFTER}, 0 otherwise, as a comparator would
	 */
	public int sign() {
		return sign;
	}
}
