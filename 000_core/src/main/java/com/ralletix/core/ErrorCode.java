package com.ralletix.core;

/**
 * A message describing an error, implemented by the error enums of the plug-ins. The constants
 * name the errors of the core plug-in; they are the values of {@link CoreMessage}.
 */
public interface ErrorCode extends HelpableMessage {

	/** Parameters: file name. */
	ErrorCode FILE_NOT_FOUND = CoreMessage.FILE_NOT_FOUND;

	/** Parameters: file path, error text. */
	ErrorCode FILE_READ_FAILURE = CoreMessage.FILE_READ_FAILURE;

	/** Parameters: file path, error text. */
	ErrorCode FILE_WRITE_FAILURE = CoreMessage.FILE_WRITE_FAILURE;

	/** Parameters: file path, error text. */
	ErrorCode FILE_DELETE_FAILURE = CoreMessage.FILE_DELETE_FAILURE;

	/** Parameters: file path, new file name, error text. */
	ErrorCode FILE_RENAME_FAILURE = CoreMessage.FILE_RENAME_FAILURE;

	/** Parameters: folder path, error text. */
	ErrorCode FILE_REFRESH_FAILURE = CoreMessage.FILE_REFRESH_FAILURE;

	/** Parameters: object name, error text. */
	ErrorCode TO_XML_FAILED = CoreMessage.TO_XML_FAILED;

	/** Parameters: file path, object name, error text. */
	ErrorCode FROM_XML_FAILED = CoreMessage.FROM_XML_FAILED;

	/** Parameters: preference node name, error text. */
	ErrorCode PREFERENCES_INITIALIZATION_ERROR = CoreMessage.PREFERENCES_INITIALIZATION_ERROR;
}
