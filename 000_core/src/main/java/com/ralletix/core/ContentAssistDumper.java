package com.ralletix.core;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dumps what the router proposes (its "?" completion) at the command path of a configuration
 * part, as XML. It runs on the router's CLI session; the dump is kept for {@link #getDump()}.
 */
public class ContentAssistDumper extends ConnectionRequest<DumpResult> {

	private final DeviceAccess access;

	private final ConfigElement part;

	/**
	 * Volatile, since getDump may be called on a thread other than the one that ran the request.
	 */
	private volatile DumpResult dump;

	/**
	 * @param access the router's access
	 * @param part the part whose content assist is dumped
	 */
	public ContentAssistDumper(DeviceAccess access, ConfigElement part) {
		this.access = access;
		this.part = part;
	}

	/**
	 * Asks the router for the completion of the part's command path ("?" after the command texts
	 * from the top-level ancestor down to the part) and keeps it as XML.
	 *
	 * @throws OfflineException if the session does not reach the router
	 */
	@Override
	public DumpResult executeOn(CommitConfirmSource source, IProgressMonitor monitor) {
		StringBuilder command = new StringBuilder();
		// Each command text is followed by a space, so the texts "interfaces" and "eth0" give
		// "interfaces eth0 ?".
		for (ConfigElement element : part.getPath()) {
			command.append(element.getCommandText()).append(' ');
		}
		command.append('?');
		String output = source.execute(command.toString(), monitor);
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("contentAssist"); //$NON-NLS-1$
			root.setAttribute("router", access.getName()); //$NON-NLS-1$
			root.setAttribute("editPath", part.getEditPath()); //$NON-NLS-1$
			root.setAttribute("command", command.toString()); //$NON-NLS-1$
			// Set as text content, so markup in the router's output is escaped, not parsed.
			root.setTextContent(output);
			document.appendChild(root);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			StringWriter text = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(text));
			dump = new DumpResult(text.toString());
		} catch (ParserConfigurationException | TransformerException e) {
			// executeOn declares no checked exceptions, so XML setup failures surface unchecked.
			throw new IllegalStateException(e);
		}
		// The same result that getDump now gives.
		return dump;
	}

	/**
	 * @return the last dump made, or <code>null</code> before the dumper has run
	 */
	public DumpResult getDump() {
		return dump;
	}
}
