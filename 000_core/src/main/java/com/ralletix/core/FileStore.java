package com.ralletix.core;

import java.io.FileNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A place where files are kept by name, such as a folder; the core keeps its lists and histories
 * in one.
 */
public interface FileStore {

	/**
	 * @param fileName the name of the file in the store
	 * @return <code>true</code> if the file exists
	 */
	boolean fileExists(String fileName);

	/**
	 * Reads a text file.
	 *
	 * @param fileName the name of the file in the store
	 * @param monitor the progress monitor, may be <code>null</code>
	 * @return the content of the file
	 * @throws FileNotFoundException if the file does not exist
	 */
	String readFile(String fileName, IProgressMonitor monitor) throws FileNotFoundException;

	/**
	 * Writes a text file, creating it or replacing its content.
	 *
	 * @param fileName the name of the file in the store
	 * @param fileContent the content
	 * @param monitor the progress monitor, may be <code>null</code>
	 */
	void writeFile(String fileName, String fileContent, IProgressMonitor monitor);

	/**
	 * @param fileName the name of the file in the store
	 * @return the path of the file, for messages
	 */
	String getPath(String fileName);
}
