package com.ralletix.core;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A list of recently used items, most recent first, kept as an XML file in a {@link FileStore}
 * and saved each time an item is added. The items are written with their type (xsi:type), so the
 * JAXB context given to {@link #load(FileStore, String, JAXBContext, String)} must know
 * <code>RecentList</code> and the classes of the items.
 *
 * @param <T> the type of the items
 */
@XmlRootElement(name = "recent-list")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecentList<T> implements ObservableModel<T> {

	/**
	 * Only the items are written to XML. Every other field is transient and set again by load.
	 */
	@XmlElement(name = "item")
	private List<T> items = new ArrayList<>();

	@XmlTransient
	private FileStore store;

	@XmlTransient
	private String fileName;

	@XmlTransient
	private JAXBContext context;

	@XmlTransient
	private String displayName;

	/**
	 * There is no limit until setCapacity is called. The capacity is not saved, so it must be set
	 * again after each load.
	 */
	@XmlTransient
	private int capacity = Integer.MAX_VALUE;

	/**
	 * In a LinkedHashSet a listener added twice is told once, in the order it was first added.
	 */
	@XmlTransient
	private final Set<ModelListener<T>> listeners = new LinkedHashSet<>();

	/**
	 * Used by JAXB.
	 */
	protected RecentList() {
	}

	/**
	 * Reads a list from its file; a list whose file does not exist yet is empty.
	 *
	 * @param <T> the type of the items
	 * @param store the store of the file
	 * @param fileName the name of the file in the store
	 * @param context the JAXB context that knows <code>RecentList</code> and the item classes
	 * @param displayName the name of the list in messages
	 * @return the list, saved to the same file when it changes
	 * @throws MessageException ({@link ErrorCode#FROM_XML_FAILED}) if the file cannot be read as
	 *             a list
	 */
	@SuppressWarnings("unchecked")
	public static <T> RecentList<T> load(FileStore store, String fileName, JAXBContext context, String displayName) {
		RecentList<T> list = new RecentList<>();
		try {
			if (store.fileExists(fileName)) {
				Object read = context.createUnmarshaller().unmarshal(new StringReader(store.readFile(fileName, null)));
				// The context may know other root types. A file holding one of them unmarshals
				// without error, so it is turned into the same failure as unreadable XML.
				if (!(read instanceof RecentList)) {
					throw new JAXBException(String.format("<%s> expected", "recent-list")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				list = (RecentList<T>) read;
			}
		} catch (FileNotFoundException e) {
			// removed since the check: the list starts empty
		} catch (JAXBException e) {
			throw new MessageException(ErrorCode.FROM_XML_FAILED, e, store.getPath(fileName), displayName,
					ExceptionFormatter.format(e));
		}
		// JAXB leaves the transient fields unset, so they are filled after reading. A list made by
		// the constructor alone has no store and never saves.
		list.store = store;
		list.fileName = fileName;
		list.context = context;
		list.displayName = displayName;
		return list;
	}

	/**
	 * Sets the most items the list keeps, dropping the oldest items beyond it.
	 *
	 * @param capacity the most items kept; 0 or less keeps none
	 */
	public void setCapacity(int capacity) {
		this.capacity = Math.max(capacity, 0);
		trim();
	}

	@Override
	public List<T> getItems() {
		return Collections.unmodifiableList(getList());
	}

	/**
	 * Adds an item at the front (moving an equal item there), drops the oldest items beyond the
	 * capacity, saves the list and tells the listeners.
	 *
	 * @throws MessageException ({@link ErrorCode#TO_XML_FAILED}) if the list cannot be saved
	 */
	@Override
	public void add(T item) {
		// remove uses equals, so an equal item is moved to the front rather than repeated. With
		// capacity 0, trim drops the new item itself.
		getList().remove(item);
		getList().add(0, item);
		trim();
		save();
		// Listeners are told only after a successful save. If the save fails, the list has still
		// changed in memory. The copy lets a listener add or remove listeners while it is told.
		for (ModelListener<T> listener : new ArrayList<>(listeners)) {
			listener.modelChanged(this, item);
		}
	}

	@Override
	public void addListener(ModelListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ModelListener<T> listener) {
		listeners.remove(listener);
	}

	private void trim() {
		List<T> list = getList();
		while (list.size() > capacity) {
			list.remove(list.size() - 1);
		}
	}

	private void save() {
		// A list without a store stays in memory only.
		if (store == null) {
			return;
		}
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter writer = new StringWriter();
			marshaller.marshal(this, writer);
			store.writeFile(fileName, writer.toString(), null);
		} catch (JAXBException e) {
			throw new MessageException(ErrorCode.TO_XML_FAILED, e, displayName, ExceptionFormatter.format(e));
		}
	}

	/**
	 * A list read from XML without items has no list.
	 */
	private List<T> getList() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
