package com.ralletix.core;

import org.w3c.dom.Document;

/**
 * The answer of a device that replies in XML, as a parsed document.
 */
public class XmlDocument {

	private final Document document;

	/**
	 * @param document the parsed answer
	 */
	public XmlDocument(Document document) {
		// The document is stored as given, so callers share the same object.
		this.document = document;
	}

	/**
	 * @return the parsed answer
	 */
	public Document getDocument() {
		return document;
	}
}
