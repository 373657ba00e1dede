package com.ralletix.ui;

/**
 * Names, locations and command templates of external tools.
 */
public interface ExternalToolConstants {
	
	/** subdirectory for log files */
	static final String LOGS_DIR = "logs";
	
	/**
	 * Combined with the suffix this gives "ProgramFiles(x86)".
	 */
	static final String PROGRAM_FILES = "ProgramFiles";
	/** program files directory of 32bit programs on 64bit windows systems */
	static final String PROGRAM_FILES_X86 = PROGRAM_FILES + "(x86)";
	
	static final String PUTTY_DIR = "PuTTY";
	static final String PUTTY_EXECUTABLE = "putty.exe";
	
	static final String PUTTY_NAME = PUTTY_DIR;
	/**
	 * %s is the executable path, quoted for spaces; the ${...} variables are resolved later.
	 */
	static final String PUTTY_COMMAND_TEMPLATE = 
			"\"%s\" ${address} -l ${userName} -pw ${password}";
	
	static final String FILEZILLA_NAME = "FileZilla FTP Client";
	static final String FILEZILLA_EXECUTABLE = "filezilla.exe";
	static final String FILEZILLA_DIR = "FileZilla";
	static final String FILEZILLA_COMMAND_TEMPLATE = 
			"\"%s\" ${fileTransferMethod}://${userName}:${password}@${address}";
	
}
