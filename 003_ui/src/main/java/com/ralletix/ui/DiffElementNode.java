package com.ralletix.ui;

import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;

/**
 * A diff node which runs in the context of an entire {@link ConfigurationDocument}.  The top-most node is the
 * entire document, and children are added per section.
 *
 */
public class DiffElementNode extends DocumentRangeNode implements ITypedElement {

	private final com.ralletix.core.ConfigSection	handle;
	private ISharedDocumentAdapter					sharedAdapter	= new DocumentAdapter(this);

	/**
	 * Root constructor: a placeholder section uses its own node label, otherwise the model's
	 * label.
	 */
	private DiffElementNode(ConfigurationDocument doc, com.ralletix.core.ConfigSection section, IRegion region) {
		super(
			0,
			(section != null && section.isPlaceholder() ? section.getNodeLabel() : doc.getDocumentModel().getLabel()),
			doc,
			region.getOffset(),
			region.getLength());
		this.handle = section;
	}

	private DiffElementNode(DiffElementNode parent, com.ralletix.core.ConfigSection section, IRegion region) {
		super(parent, 0, section.getNodeLabel(), parent.getOwnerDocument(), region.getOffset(), region.getLength());
		this.handle = section;
	}

	protected ConfigurationDocument getOwnerDocument() {
		return (ConfigurationDocument)super.getDocument();
	}

	final com.ralletix.core.ConfigSection getHandle() {
		return handle;
	}

	/**
	 * Adds a child to this document range node.
	 *
	 * @param section the document elements of this node
	 */
	public DiffElementNode addHandleChild(com.ralletix.core.ConfigSection section) {
		// The child's range comes from the owner document's region for the section.
		IRegion region = getOwnerDocument().sectionRegion(section, true);
		DiffElementNode node = new DiffElementNode(this, section, region);
		addChild(node);
		return node;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if(adapter == ISharedDocumentAdapter.class) {
			if(sharedAdapter != null) {
				return sharedAdapter;
			}
		}
		return super.getAdapter(adapter);
	}

	/*
	 * Implements ITypedElement.getImage()
	 * 
	 * @see org.eclipse.compare.structuremergeviewer.DocumentRangeNode#getImage()
	 */
	public Image getImage() {
		// Placeholders have no image.
		if(handle == null || handle.isPlaceholder()) return null;
		String imageKey = handle.getImageId();
		if(com.ralletix.core.Strings.isNotEmpty(imageKey)) {
			return RalletixUi.getDefault().getImageRegistry().get(imageKey);
		}
		return null;
	}

	/*
	 * Implements ITypedElement.getType()
	 * 
	 * @see org.eclipse.compare.ITypedElement#getType()
	 */
	public String getType() {
		// The "txt" type makes the compare framework treat the content as text.
		return "txt";
	}

	/**
	 * Returns the name of this typed element for use in the UI.
	 * 
	 * @see ITypedElement#getName()
	 */
	public String getName() {
		if(handle != null) return handle.getLabel();
		return null;
	}

	/*
	 * Overridden for debugging
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append(": ").append(handle).toString();
	}

	/**
	 * Creates a new diff node.  Without a section, the node covers an empty region at the start of the document.
	 * 
	 * @param configurationDocument document
	 * @param handle
	 *            handle
	 * @return a new {@link DiffElementNode} instance
	 */
	public static DiffElementNode create(ConfigurationDocument configurationDocument, com.ralletix.core.ConfigSection handle) {
		IRegion candidate;
		if(handle != null) {
			candidate = configurationDocument.sectionRegion(handle, true);
		} else {
			candidate = new Region(0, 0);
		}
		return new DiffElementNode(configurationDocument, handle, candidate);
	}
}
