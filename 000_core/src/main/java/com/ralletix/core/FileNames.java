package com.ralletix.core;

/**
 * Static helpers for file names.
 */
public final class FileNames {

	private FileNames() {
	}

	/**
	 * Makes a file name from any text (e.g. a host name): every character other than an ASCII
	 * letter, digit, '.', '-' or '_' becomes '_'.
	 *
	 * @param name the text
	 * @return the file name
	 */
	public static String sanitize(String name) {
		// Characters are replaced one for one. For example, "r1 core/a" gives "r1_core_a".
		return name.replaceAll("[^A-Za-z0-9._-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param name a file name
	 * @return the name without its extension (the part from the last '.'); the name itself if it
	 *         has no extension
	 */
	public static String getBaseName(String name) {
		// A name that starts with its only dot, such as ".cfg", gives the empty string.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
