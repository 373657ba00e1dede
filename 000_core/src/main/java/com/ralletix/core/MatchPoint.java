package com.ralletix.core;

/**
 * A hit inside the part of a search match: where the matched word lies, relative to the start of
 * the part.
 */
public interface MatchPoint {

	/**
	 * @return offset of the hit from the start of its part
	 */
	int getOffset();

	/**
	 * @return length of the hit; negative when the hit has no span of its own
	 */
	int getLength();

	/**
	 * @return the element the hit lies in, which its offset is relative to
	 */
	ConfigElement getPart();
}
