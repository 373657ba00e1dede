/*
 * Keeps named lists of recently used strings and persists them as XML in a file store through
 * JAXB. valueFor creates one list per key on demand and links it back to this object. save copies
 * the map's lists into recentList, the element JAXB writes, and clears it afterwards. load
 * reverses this: it unmarshals the file, moves recentList back into the map, reattaches each
 * list's parent and records the store, or starts empty when no file exists. Without a store, save
 * does nothing.
 */
package com.ralletix.ui;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import com.ralletix.core.App;
import com.ralletix.core.ErrorCode;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.FileStore;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.MessageException;

@XmlRootElement(name = "recently-used-values")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecentlyUsedValues
{
    public final static String FILE_NAME="recently-used-values.xml";

    /**
     * Maps each known list key to the name of its size-limit setting; read-only after class
     * initialisation.
     */
    static final Map<String, String> limitKeys;

    static
    {
        Map<String, String> rawMap = new HashMap<String, String>(2);
        rawMap.put("commands", "RecentCommandsLimit");
        rawMap.put("editPaths", "RecentEditPathsLimit");
        limitKeys = Collections.unmodifiableMap(rawMap);
    }

    static Integer cachedLimit = null;
    private final static String DISPLAY_NAME="RecentlyUsedValues";

    @XmlAttribute(name = "ralletix-version")
    private static String RALLETIX_VERSION;
    private static final JAXBContext jaxbContext;

    static
    {
        try
        {
            // The returned version is discarded and any MessageException is swallowed, so loading
            // never fails here.
            App.getInstance().getVersion();
        }
        catch (MessageException e)
        {
            // ignored
        }

        // One JAXB context is shared by every marshal and unmarshal; if it cannot be created,
        // class loading fails with ExceptionInInitializerError.
        try
        {
            jaxbContext = JAXBContext.newInstance(RecentlyUsedValues.class);
        }
        catch (JAXBException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    @XmlTransient
    private FileStore store;

    /**
     * Live lists sorted by key; they are written through recentList rather than directly.
     */
    @XmlTransient
    private final Map<String, RecentStrings> valueMap = new TreeMap<String, RecentStrings>();

    /**
     * Set only during save and load, and null at all other times.
     */
    @XmlElement(name = "recents")
    private List<RecentStrings> recentList;

    private FileStore getStore()
    {
        return store;
    }

    private void setStore(FileStore store)
    {
        this.store = store;
    }

    public ObservableModel<String> valueFor(String key)
    {
        RecentStrings strings = valueMap.get(key);

        if (strings == null)
        {
            strings = new RecentStrings(key);
            strings.setParent(this);
            // The new list is stored immediately, so repeated calls with the same key return the
            // same object.
            valueMap.put(key, strings);
        }

        return strings;
    }

    private boolean snapshotValues()
    {
        // Values are copied in key order, so the file lists them sorted by name.
        recentList = new ArrayList<RecentStrings>(valueMap.values());
        return true;
    }

    private void clearSnapshot()
    {
        recentList = null;
    }

    private void restoreValues()
    {
        for (RecentStrings strings : recentList)
        {
            // A later list with a duplicate name replaces an earlier one.
            valueMap.put(strings.getName(), strings);
        }

        recentList = null;
    }

    final void save()
    {
        if (store == null)
        {
            return;
        }

        // The snapshot is taken before marshalling and cleared in finally, so recentList is null
        // again even when serialization throws.
        snapshotValues();
        try
        {
            store.writeFile(FILE_NAME, serializeToXml(), null);
        }
        finally
        {
            clearSnapshot();
        }
    }

    private String serializeToXml()
    {
        try
        {
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter writer = new StringWriter();
            marshaller.marshal(this, writer);
            return writer.toString();
        }
        catch (JAXBException e)
        {
            throw new MessageException(ErrorCode.TO_XML_FAILED, e, DISPLAY_NAME, ExceptionFormatter.format(e));
        }
    }

    public static RecentlyUsedValues load(FileStore store)
    {
        RecentlyUsedValues ruv;

        if (store.fileExists(FILE_NAME))
        {
            String xml;

            try
            {
                xml = store.readFile(FILE_NAME, null);
            }
            catch (FileNotFoundException e)
            {
                // A FileNotFoundException after fileExists returned true is reported as an illegal
                // state that names the file's path.
                throw new IllegalStateException(String.format(
                                                    "Recently used values file \"%s\" should exist",
                                                    store.getPath(RecentlyUsedValues.FILE_NAME)), e);
            }

            try
            {
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                ruv = (RecentlyUsedValues)unmarshaller.unmarshal(new StringReader(xml));
                // A file without recents elements leaves recentList null, and the map stays empty.
                if (ruv.recentList != null)
                {
                    ruv.restoreValues();
                }

                // Every list in the map gets the loaded object as its parent, so later changes
                // reach the right owner.
                for (RecentStrings item : ruv.valueMap.values())
                {
                    item.setParent(ruv);
                }
            }
            catch (JAXBException e)
            {
                throw new MessageException(ErrorCode.FROM_XML_FAILED, e,
                                         store.getPath(RecentlyUsedValues.FILE_NAME), DISPLAY_NAME, e.getMessage());
            }
        }
        else
        {
            ruv = new RecentlyUsedValues();
        }

        // The store is set on both branches, which lets a later save write back to the same place.
        ruv.setStore(store);
        return ruv;
    }

    private static Marshaller createMarshaller() throws JAXBException
    {
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        return marshaller;
    }
}
