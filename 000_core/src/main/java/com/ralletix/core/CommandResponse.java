package com.ralletix.core;

/**
 * The answer of a device to one command: the output it printed, split into the text before the
 * prompt (the tail) and the prompt that followed it.
 */
public interface CommandResponse {

	/**
	 * @return the command that was sent
	 */
	String getCommand();

	/**
	 * @return the whole text received, as read
	 */
	String getFullResponse();

	/**
	 * @return the output of the command, without the echoed command and the prompt after it
	 */
	String getTail();

	/**
	 * @return the tail parsed as an XML document, for devices that answer in XML
	 */
	XmlDocument getXmlResponse();

	/**
	 * @return the XML text of the tail, for devices that answer in XML
	 */
	String getXmlTail();

	/**
	 * @return the prompt that followed the output
	 */
	String getResponse();

	/**
	 * @return the error code the device reported for the command, or -1 when it reports none
	 */
	int getErrorCode();

	/**
	 * @return the error message the device reported for the command, or <code>null</code>
	 */
	String getErrorMessage();
}
