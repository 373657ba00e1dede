package com.ralletix.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link FileStore} in a folder of the local file system, such as the core's state directory
 * ({@link App#getStorageLocation()}). Files are read and written as UTF-8; the folder is created
 * when the first file is written.
 */
public class LocalFileStore implements FileStore {

	private final File directory;

	/**
	 * @param directory the folder of the files
	 */
	public LocalFileStore(File directory) {
		if (directory == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing directory"); //$NON-NLS-1$
		}
		this.directory = directory;
	}

	private File getFile(String fileName) {
		// The file name is taken relative to the folder.
		return new File(directory, fileName);
	}

	@Override
	public boolean fileExists(String fileName) {
		// A folder with this name does not count as an existing file.
		return getFile(fileName).isFile();
	}

	/**
	 * @throws MessageException ({@link ErrorCode#FILE_READ_FAILURE}) if the file cannot be read
	 */
	@Override
	public String readFile(String fileName, IProgressMonitor monitor) throws FileNotFoundException {
		File file = getFile(fileName);
		// A missing file, or a folder in its place, gives the checked FileNotFoundException. Every
		// other read failure becomes the unchecked MessageException.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		try {
			// Bytes that are not valid UTF-8 are replaced while decoding and are not reported.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new MessageException(ErrorCode.FILE_READ_FAILURE, e, file.getPath(), ExceptionFormatter.format(e));
		}
	}

	/**
	 * @throws MessageException ({@link ErrorCode#FILE_WRITE_FAILURE}) if the file cannot be
	 *             written
	 */
	@Override
	public void writeFile(String fileName, String fileContent, IProgressMonitor monitor) {
		File file = getFile(fileName);
		try {
			// Creates the folder and its parents before the first write. A folder that already
			// exists is no error.
			Files.createDirectories(directory.toPath());
			// Creates the file or truncates it, so any earlier content is replaced entirely.
			Files.write(file.toPath(), fileContent.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new MessageException(ErrorCode.FILE_WRITE_FAILURE, e, file.getPath(), ExceptionFormatter.format(e));
		}
	}

	@Override
	public String getPath(String fileName) {
		return getFile(fileName).getPath();
	}
}
