package com.ralletix.core;

/**
 * A word of an indexed section that matched the query.
 */
public final class CoreMatchPoint implements MatchPoint {

	private final int offset;
	private final int length;
	/**
	 * Not final: it is set through setPart after construction and stays null until then. The
	 * offset and length still count from the start of the section.
	 */
	private ConfigElement part;

	/**
	 * @param offset of the word from the start of the section
	 * @param length of the word
	 */
	CoreMatchPoint(final int offset, final int length) {
		this.offset = offset;
		this.length = length;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public ConfigElement getPart() {
		return this.part;
	}

	/**
	 * @param part the element of the match the word lies in
	 */
	void setPart(final ConfigElement part) {
		this.part = part;
	}

	@Override
	public String toString() {
		return "CoreMatchPoint [offset=" + this.offset + ", length=" + this.length + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
