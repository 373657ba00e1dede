package com.ralletix.core;

/**
 * Matches names against wildcard patterns: '*' stands for any sequence of characters (also an
 * empty one), '?' for exactly one character; other characters match themselves, case-sensitively.
 */
public final class WildcardMatcher {

	private WildcardMatcher() {
	}

	/**
	 * @param pattern the pattern, e.g. "*.router"
	 * @param name the name to test
	 * @return <code>true</code> if the whole name matches the pattern
	 */
	public static boolean matches(String pattern, String name) {
		int p = 0;
		int n = 0;
		// Where the last '*' was, and the name position it currently stands up to.
		int star = -1;
		int starEnd = 0;
		while (n < name.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				// The '*' first takes no characters. starEnd records where its share of the name
				// ends.
				star = p++;
				starEnd = n;
			} else if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == name.charAt(n))) {
				p++;
				n++;
			} else if (star >= 0) {
				// Let the last '*' take one more character and retry from there.
				p = star + 1;
				// Only the last '*' grows. Pattern characters after it are matched again from the
				// new position.
				n = ++starEnd;
			} else {
				return false;
			}
		}
		// Once the name is used up, only trailing '*'s may remain, and each of them matches
		// nothing.
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
