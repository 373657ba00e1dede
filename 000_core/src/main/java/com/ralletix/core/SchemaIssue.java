package com.ralletix.core;

/**
 * A message about a line the device's schema does not allow where it stands.
 */
public interface SchemaIssue extends MessageInfo {

	/**
	 * @return the keyword of the schema the line was checked against, or null
	 */
	Keyword getSchemaNode();
}
