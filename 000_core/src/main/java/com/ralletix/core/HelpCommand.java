package com.ralletix.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A command whose help is shown: read from a help file, or fetched from the device and kept for
 * when the device is not connected. The help is fetched by running the command on the router's
 * CLI session, as an operation of the router's {@link DeviceAccess}.
 */
public class HelpCommand extends SessionCommand {

	private final String detail;

	private final File helpFile;

	private String offlineHelp;

	/**
	 * @param commandName the command
	 * @param detail      what the help is about, or null
	 * @param helpFile    the file holding the help, or null when the help comes from the device
	 */
	public HelpCommand(String commandName, String detail, File helpFile) {
		super(commandName, detail);
		this.detail = detail;
		this.helpFile = helpFile;
	}

	@Override
	public boolean isHelpCommand() {
		return true;
	}

	/** @return what the help is about, or null */
	public String getDetail() {
		return detail;
	}

	/** @return true when the help comes from the device rather than a file */
	public boolean isFromRouter() {
		return helpFile == null;
	}

	/** @param text the help fetched from the device, kept for later */
	public void setOfflineHelp(String text) {
		this.offlineHelp = text;
	}

	/**
	 * @param monitor the progress monitor
	 * @return the help kept from the device, else the text of the help file
	 * @throws IOException when there is neither, or the file cannot be read
	 */
	public String readHelp(IProgressMonitor monitor) throws IOException {
		// Help kept from the device wins. Once setOfflineHelp has been given text, the help file
		// is never read again.
		if (offlineHelp != null) {
			return offlineHelp;
		}
		// Help that comes from the device and has not been kept yet has no other source, so this
		// is reported as an I/O failure.
		if (helpFile == null) {
			throw new IOException(String.format("No help kept for %s", getCommandName())); //$NON-NLS-1$
		}
		monitor.subTask(helpFile.getName());
		// The whole file is read at once and decoded as UTF-8, whatever the platform charset.
		return new String(Files.readAllBytes(helpFile.toPath()), StandardCharsets.UTF_8);
	}

	/** @return the command itself: its output is its help */
	@Override
	protected String getSessionLine() {
		return getCommandName();
	}
}
