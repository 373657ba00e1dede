/*
 * Holds one router's settings and maps them to and from the XML in its .router file through a JAXB
 * context built once in the static block. A router is either file-backed, built with a manager and
 * a workspace file, or temporary, built by name or by unmarshalling with no file; many methods
 * skip workspace work when the file is null. Recorded device messages live in a map and are
 * mirrored as markers on the router file, deferring to the manager's scheduled marker update when
 * it is busy or the file is absent. Secure property values live in secure preferences under keys
 * built from the router resource path, so relocation rewrites them before saving and then removes
 * the old keys.
 */
package com.ralletix.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.ui.model.IWorkbenchAdapter;

import com.ralletix.core.ActionType;
import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.Device;
import com.ralletix.core.DeviceAccess;
import com.ralletix.core.DeviceMessage;
import com.ralletix.core.DeviceMessageKey;
import com.ralletix.core.ErrorCode;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.FileTransferMethod;
import com.ralletix.core.LocalProperty;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.MessageException;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.ProductInfo;
import com.ralletix.core.ProductInfoException;
import com.ralletix.core.PromptMessage;
import com.ralletix.core.PropertyBag;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.RouterType;
import com.ralletix.core.RouterTypes;
import com.ralletix.core.SecureProperty;
import com.ralletix.core.Severity;
import com.ralletix.core.StringProperty;
import com.ralletix.core.Strings;

/**
 * This class holds router data as the .router file is marshalled.
 */
@XmlRootElement(name = "router")
@XmlAccessorType(XmlAccessType.FIELD)
public class Router implements Device<Router>, CommitAwarePart, RouterResource, IAdaptable {
    /**
     * Passed as the update flags when save creates the router's parent folder.
     */
    private static int HIDDEN = 0x00001000;
    private static final String ROUTER_LABEL = "Router";
    private static final String ENCODING = "UTF-8";

    /**
     * Returned by validateDragOver when any dragged item's router has a different device type from
     * this one.
     */
    private static final MessageInfo pasteMismatchError = new PromptMessage(Severity.WARNING, ActionType.DRAG_DROP,
            "Cannot copy/paste statements between different router types");

    /**
     * Transient, like the other runtime-only fields below, so JAXB field access does not bind it
     * to XML; the file-based constructor and readRouter attach a file marker to it.
     */
    private final transient LogContext logger = new LogContext(this.getClass());

    private static final RouterAdapter workbenchAdapter = new RouterAdapter();

    @SuppressWarnings("unused")
    @XmlAttribute(name = "ralletix-version")
    // Product version, or "unknown" if it is not available
    private static final String RALLETIX_VERSION;

    /**
     * Shared by every marshal and unmarshal call; toXmlBytes and readRouter each create a fresh
     * Marshaller or Unmarshaller from it per call.
     */
    private static final JAXBContext jaxbContext;

    static {

        String version;

        // Ensure the version property is not undefined
        try {
            version = ProductInfo.getInstance().getVersion();
        } catch (ProductInfoException ex) {
            version = "unknown";
        }

        RALLETIX_VERSION = version;

        try {
            // StringProperty and SecureProperty are registered alongside Router; a failure here
            // aborts class loading as ExceptionInInitializerError, so no Router can be used.
            jaxbContext = JAXBContext.newInstance(Router.class, StringProperty.class, SecureProperty.class);
        } catch (final JAXBException ex) {
            throw new ExceptionInInitializerError(ex);
        }

    }

    /**
     * Null for temporary routers; setRouterId and the marker methods call into it, and the marker
     * methods are reached only for file-backed routers.
     */
    private final transient RouterManager routers;
    /**
     * Null marks the router as temporary; not final because relocateTo repoints it when moving
     * rather than renaming.
     */
    private transient IFile file;

    /**
     * Derived from the file for file-backed routers; not transient, so it is also written to the
     * XML.
     */
    private String name;

    private String routerId;
    private String hostName;
    private String deviceType;
    private String model;
    private String operatingSystemVersion;
    private String description;

    @XmlElement(name = "cliConnectionMethod")
    private CliConnectionMethod cliConnectionMethod;
    private FileTransferMethod fileTransferMethod;
    private PropertyBag localProperties;

    private transient RouterWrapper wrapper;

    private transient RouterMarker parentLink;
    private transient DeviceAccess deviceAccess;

    /**
     * Keyed by message key, so a second message with an equal key replaces the first; copyFrom
     * replaces the whole map with a copy of the source's.
     */
    private transient Map<DeviceMessageKey, DeviceMessage> deviceMessages = new HashMap<>();

    /**
     * Used by JAXB, which then fills the non-transient fields; routers and file stay null, so an
     * unmarshalled router is temporary until loadInto copies it into a file-backed one.
     */
    @SuppressWarnings("unused")
    private Router() {
        this.routers = null;
        this.file = null;
        // This constructor should only be called via XML unmarshalling.
        name = null;
    }

    /**
     * Builds a temporary router: this() leaves routers and file null, and the property bag is
     * owned by the bare name.
     */
    Router(final String name) {

        this();

        if (name == null) {
            throw new NullPointerException(new StringBuilder(this.getClass().getSimpleName()).append(": missing name").toString());
        }

        this.name = name;

        localProperties = new PropertyBag(name, SecureStorageReader.getInstance());

    }

    /**
     * Builds a file-backed router; null arguments are rejected before the name and property bag
     * are derived from the file.
     */
    Router(final RouterManager routers, final IFile file) {

        if (routers == null) {
            throw new NullPointerException(new StringBuilder(this.getClass().getSimpleName()).append(": missing routers").toString());
        }

        this.routers = routers;

        if (file == null) {
            throw new NullPointerException(new StringBuilder(this.getClass().getSimpleName()).append(": missing file").toString());
        }

        this.file = file;

        // The name is derived from the router file.
        name = RouterFileUtils.getRouterBaseName(file);

        localProperties = new PropertyBag(this.getName(), SecureStorageReader.getInstance());

        logger.setMarker(MarkerUtil.fileMarker(file));

    }

    @Override
    public IFile getRouterFile() {
        return file;
    }

    /**
     * A file literally named .router stands for its parent folder, which is then the router
     * resource; any other file is itself the resource. Requires a file-backed router.
     */
    public IResource getRouterResource() {

        if (".router".equalsIgnoreCase(file.getName())) {
            return file.getParent();
        }

        return file;

    }

    /**
     * Mirrors the resource's workspace path under a .logs folder at the workspace root location,
     * e.g. resource /proj/r1 gives <root>/.logs/proj/r1.
     */
    public IPath getLogPath() {
        final IPath workspacePath = file.getWorkspace().getRoot().getLocation();
        return workspacePath.append(".logs").append(getRouterResource().getFullPath());
    }

    public boolean isTemporary() {
        return getRouterFile() == null;
    }

    public String getName() {
        return name;
    }

    public String getRouterId() {
        return routerId;
    }

    /**
     * The manager receives the previous id along with this router; temporary routers have no
     * manager and skip the call.
     */
    public void setRouterId(final String routerId) {
        final String oldRouterId = this.routerId;
        this.routerId = routerId;
        if (!isTemporary()) {
            routers.updateRouterId(this, oldRouterId);
        }
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    public RouterType getDeviceDefinition() {
        return RouterTypes.forDeviceType(getDeviceType());
    }

    public String getModel() {
        return model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(final String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public CliConnectionMethod getCliConnectionMethod() {
        return cliConnectionMethod;
    }

    /**
     * Because null is rejected, copyPropertiesFrom also throws if the source has no connection
     * method.
     */
    public void setCliConnectionMethod(final CliConnectionMethod connectionMethod) {

        if (connectionMethod == null) {
            throw new NullPointerException(new StringBuilder(this.getClass().getSimpleName())
                    .append(".setConnectionMethod(): missing connectionMethod").toString());
        }

        this.cliConnectionMethod = connectionMethod;

    }

    public FileTransferMethod getFileTransferMethod() {
        return fileTransferMethod;
    }

    public void setFileTransferMethod(final FileTransferMethod fileTransferMethod) {
        this.fileTransferMethod = fileTransferMethod;
    }

    public RouterMarker getParentLink() {
        return parentLink;
    }

    public void setParentLink(final RouterMarker parentLink) {
        this.parentLink = parentLink;
    }

    /**
     * Throws rather than returning null when the bag was never set, as with the no-argument
     * constructor unless unmarshalling filled the field.
     */
    public PropertyBag getLocalProperties() {
        if (localProperties == null) {
            throw new IllegalStateException(String.format("localProperties not initialized for %s", getRouterFile().toString()));
        }
        return localProperties;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public DeviceAccess getDeviceAccess() {

        if (deviceAccess == null) {
            deviceAccess = new RouterConnectionManager(this);
        }

        return deviceAccess;

    }

    /**
     * Created on the first call and cached, so each router hands out a single wrapper.
     */
    public RouterInfo getRouterInfo() {

        if (wrapper == null) {
            wrapper = new RouterWrapper(this);
        }

        return wrapper;

    }

    /**
     * Looks up the router named by the jumpHost local property and records its id in priorHops,
     * which callers pass along the chain; returns null when no jump host is set. For a chain A to
     * B to A with an empty starting set, A adds B's id, B adds A's id, then A finds B's id already
     * present and throws JUMP_HOST_LOOP.
     */
    public Router resolveJumpHost(final Collection<String> priorHops) {

        if (priorHops == null) {
            throw new IllegalArgumentException(new StringBuilder(this.getClass().getName())
                    .append(": missing priorJumpHosts").toString());
        }

        final String jumpHostId = getLocalProperties().getProperty("jumpHost", null);

        if (Strings.isEmpty(jumpHostId)) {
            return null;
        }

        final Router result;

        try {
            // Lookup failures are rethrown as IllegalArgumentException naming this router.
            result = RouterManager.getOrDiscoverInstance().getRouterById(jumpHostId);
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException(String.format("Unable to resolve jump host to %s: %s", getName(),
                    ExceptionFormatter.format(ex)), ex);
        }

        // The lookup runs first, so the loop exception can name the resolved router.
        if (priorHops.contains(jumpHostId)) {
            final RouterException rx = new RouterException(RouterProblem.JUMP_HOST_LOOP, result.getName());
            rx.setRouterId(result.getName());
            throw rx;

        }

        // Mutates the caller's collection so the next hop sees this id.
        priorHops.add(jumpHostId);

        return result;

    }

    /**
     * Records a device message and updates its marker.
     */
    final void addDeviceMessage(final DeviceMessage message) {

        // The map is updated even for temporary routers so hasDeviceMessage still reports the
        // message; only marker work needs a file.
        deviceMessages.put(message.getKey(), message);

        if (isTemporary()) {
            return;
        }

        updateDeviceMessage(message);

    }

    /**
     * Clears a recorded device message and its markers.
     */
    final void removeDeviceMessage(final DeviceMessageKey messageKey) {

        deviceMessages.remove(messageKey);

        if (isTemporary()) {
            return;
        }

        this.deleteMarkers(messageKey);

    }

    public boolean hasDeviceMessage(final DeviceMessageKey messageKey) {
        return deviceMessages.containsKey(messageKey);
    }

    /**
     * Matches on the key's id alone, unlike hasDeviceMessage, which relies on key equality.
     */
    private boolean hasMessageId(final String messageId) {

        for (DeviceMessageKey knownKey : deviceMessages.keySet()) {
            if (knownKey.getId().equals(messageId)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Checks whether two Routers correspond to the same file.
     */
    public boolean isSameFileAs(final Router otherRouter) {

        if (otherRouter == null) {
            throw new NullPointerException(new StringBuilder(this.getClass().getSimpleName())
                    .append(".matches(): missing otherRouter").toString());
        }

        // Requires this router to be file-backed, since the comparison is made on its file.
        return this.getRouterFile().equals(otherRouter.getRouterFile());

    }

    /**
     * Copies settings and a snapshot of the source's messages, then brings markers in line with
     * the new map; loadInto uses it to fill a router from a freshly unmarshalled one.
     */
    public void copyFrom(final Router source) {

        copyPropertiesFrom(source);

        // A new map, so later changes to either router's messages do not affect the other; the
        // message objects themselves are shared.
        deviceMessages = new HashMap<>(source.deviceMessages);

        if (isTemporary()) {
            return;
        }

        syncMarkers();

    }

    private void copyPropertiesFrom(final Router source) {

        // Goes through the setters, so setRouterId notifies the manager and setCliConnectionMethod
        // rejects null.
        setRouterId(source.getRouterId());
        setHostName(source.getHostName());
        setDeviceType(source.getDeviceType());
        setModel(source.getModel());
        setOperatingSystemVersion(source.getOperatingSystemVersion());
        setCliConnectionMethod(source.getCliConnectionMethod());
        setFileTransferMethod(source.getFileTransferMethod());

        // Use file name if this is a physical Router (vice dynamically discovered)
        final String newTag = isTemporary() ? getName() : getRouterFile().getName();

        // Copy the property names and values into the local property set and re-key the
        // properties to this router
        localProperties = source.localProperties.copy();
        // Re-owning the copy keys its entries to this router rather than the source; file-backed
        // routers use the file's name here, unlike the constructors.
        localProperties.setOwner(newTag, SecureStorageReader.getInstance());

    }

    /**
     * Does nothing if the resource is already gone; the two monitor units are split between the
     * refresh and the delete, with the file's edit input released between them.
     */
    public void deleteFromWorkspace(final IProgressMonitor monitor) throws CoreException {

        if (getRouterResource().exists()) {

            final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);

            // The refresh brings the workspace in sync before a non-forced delete, which fails on
            // resources out of sync with the file system.
            getRouterResource().refreshLocal(IResource.DEPTH_INFINITE, subMonitor.newChild(1));
            EditInput.releaseForFile(getRouterFile());
            getRouterResource().delete(false, subMonitor.newChild(1));

        }

    }

    /**
     * Marshals the whole router as indented UTF-8 into memory; JAXB errors become MessageException
     * with the TO_XML_FAILED code.
     */
    private byte[] toXmlBytes() {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(2000);

        try {

            final Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, ENCODING);
            marshaller.marshal(this, bytes);

        } catch (final JAXBException ex) {
            throw new MessageException(ErrorCode.TO_XML_FAILED, ex,
                    new Object[]{ROUTER_LABEL, ex.getMessage()});
        }

        return bytes.toByteArray();

    }

    /**
     * Serializes first, so a marshalling failure leaves the file untouched; an existing file has
     * its contents replaced, while a new one has its parent created first when that parent is a
     * folder.
     */
    public void save(final IProgressMonitor monitor) throws CoreException {

        final ByteArrayInputStream bytes = new ByteArrayInputStream(toXmlBytes());
        final IContainer container = getRouterFile().getParent();

        if (getRouterFile().exists()) {
            // Router is being updated
            container.setHidden(true);
            getRouterFile().setContents(bytes, IResource.NONE, monitor);
        } else {
            // Router is being added (could be new or copied router)
            final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);

            if (container.getType() == IResource.FOLDER) {
                ((IFolder) container).create(HIDDEN, true, subMonitor.newChild(1));
            }

            subMonitor.setWorkRemaining(1);
            getRouterFile().create(bytes, IResource.NONE, monitor);
        }

    }

    /**
     * Writes through to secure storage and flushes at once; an empty value removes the entry
     * instead.
     */
    public void setSecureProperty(final String secureKey, final String secureValue) {
        storeSecureProperty(null, secureKey, secureValue, true);
    }

    /**
     * Temporary routers keep the value inline as a StringProperty; file-backed ones write it to
     * secure preferences and keep only a SecureProperty holding the storage key. The key is the
     * destination's workspace-relative path, a dot and the property key, e.g. resource /proj/r1
     * and key password give proj/r1.password. With relocationFolder set, the path is that of a
     * same-named folder inside it, so the value lands under its future key.
     */
    private void storeSecureProperty(final IContainer relocationFolder, final String key, final String value,
            final boolean flush) {

        final LocalProperty property;

        if (isTemporary()) {
            property = new StringProperty(key, value);
        } else {

            final ISecurePreferences securePreferences = RalletixUi.getDefault().getSecurePreferencesNode();

            final IResource destination;

            if (relocationFolder != null) {
                destination = relocationFolder.getFolder(new Path(getRouterResource().getName()));
            } else {
                destination = this.getRouterResource();
            }

            final String routerPath = destination.getFullPath().makeRelative().toString();
            final String securePropertyName = new StringBuilder(routerPath).append(".").append(key).toString();

            try {

                if (Strings.isNotEmpty(value)) {
                    // The third argument asks secure storage to encrypt the value.
                    securePreferences.put(securePropertyName, value, true);
                } else {
                    securePreferences.remove(securePropertyName);
                }

                // relocateTo passes false and flushes once after its whole batch.
                if (flush) {
                    securePreferences.flush();
                }

            } catch (Exception ex) {
                // Any failure is rethrown as UiException carrying the full storage key.
                throw new UiException(UiMessage.SECURE_STORAGE_SET_FAILURE, ex,
                        new Object[]{securePropertyName, ExceptionFormatter.format(ex)});
            }

            property = new SecureProperty(key, securePropertyName);

        }

        // The bag mirrors the storage: an empty value removes the key from both.
        if (Strings.isNotEmpty(value)) {
            getLocalProperties().setProperty(property);
        } else {
            getLocalProperties().removeProperty(key);
        }

    }

    /**
     * Rewrites each secure entry under keys for routerFolder, saves, then removes the old keys and
     * flushes. When not renaming, file is first repointed to routerFolder/<resource name>/.router
     * so save writes there; when renaming, the file stays as it is.
     */
    public void relocateTo(final IContainer routerFolder, final boolean isRenaming, final IProgressMonitor monitor)
            throws CoreException {

        RalletixUi.getDefault().resetSecurePreferencesNode();

        final IFile routerFile = routerFolder.getFolder(new Path(getRouterResource().getName())).getFile(".router");

        final ISecurePreferences securePreferences = RalletixUi.getDefault().getSecurePreferencesNode();

        // Captured before the loop, so each entry's id is still its old storage key after
        // storeSecureProperty replaces the bag entries.
        final List<SecureProperty> solutionEncodedProperties = getLocalProperties().getSecureProperties();

        if (!isRenaming) {
            file = routerFile;
        }

        for (final SecureProperty entry : solutionEncodedProperties) {

            final String key = entry.getKey();
            this.storeSecureProperty(routerFolder, key, getLocalProperties().getProperty(key), false);

        }

        // Save the router before removing the old secure entries
        save(monitor);

        // Remove only the old location credentials
        for (final SecureProperty entry : solutionEncodedProperties) {
            // Each id is an old storage key; the new values were written under keys built from
            // routerFolder.
            securePreferences.remove(entry.getId());
        }

        try {
            securePreferences.flush();
        } catch (IOException ex) {
            // The failure report lists every old key that was meant to be removed.
            final List<String> securePropertyIds = new ArrayList<>();
            for (final SecureProperty property : solutionEncodedProperties) {
                securePropertyIds.add(property.getId());
            }
            throw new UiException(UiMessage.SECURE_STORAGE_SETS_FAILURE, ex,
                    new Object[]{securePropertyIds, ExceptionFormatter.format(ex)});
        }

    }

    @Override
    public ConfigElement resolve(final ConfigurationModel model) {
        return model;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getTypeLabel() {
        return getDeviceDefinition().getTypeLabel();
    }

    @Override
    public ConfigurationAction resolveLocation(final ConfigElement item) {
        return item;
    }

    /**
     * A router part's path is its device type, by which its device editor is found.
     */
    @Override
    public String getPath() {
        return getDeviceType();
    }

    /**
     * Routers show the router image of the plug-in's image registry.
     */
    @Override
    public String getImageId() {
        return "ROUTER_BLUE"; //$NON-NLS-1$
    }

    @Override
    public StyledString getStyledLabel() {
        return null;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    /**
     * Loads each item's router from its resource path and refuses the drag with pasteMismatchError
     * if any device type differs; otherwise builds a prompt listing the quoted item labels, joined
     * with commas and a final "and", and this router's quoted name. An empty list passes the loop
     * and gets UNEXPECTED_DRAG_DROP.
     */
    @Override
    public MessageInfo validateDragOver(final List<ConfigElement> items, final ConfigurationOption destination) {

        for (ConfigElement item : items) {
            if (!this.getDeviceType().equals(RouterFileUtils.loadRouter(item.getDocumentModel().getResourcePath()).getDeviceType())) {
                return pasteMismatchError;
            }
        }

        if (items.isEmpty()) {
            return UNEXPECTED_DRAG_DROP;
        }

        final List<String> itemNames = new ArrayList<>(items.size());
        for (ConfigElement item : items) {
            itemNames.add(Strings.quote(item.getLabel()));
        }

        final String summary = Strings.join(itemNames, null, ", ", " and ", null, null);
        return new PromptMessage(Severity.NONE, ActionType.DRAG_DROP,
                String.format("Copy %s to %s", summary, Strings.quote(getName())));

    }

    /**
     * Drops onto a router always return UNEXPECTED_DRAG_DROP.
     */
    @Override
    public MessageInfo validateDrop(final List<ConfigElement> items, final ConfigurationOption destination) {
        return UNEXPECTED_DRAG_DROP;
    }

    /**
     * Returns the shared static RouterAdapter for IWorkbenchAdapter and the router resource for
     * IResource; any other type gives null.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(final Class adapterType) {
        if (IWorkbenchAdapter.class.equals(adapterType)) {
            return workbenchAdapter;
        } else if (IResource.class.equals(adapterType)) {
            return getRouterResource();
        } else {
            return null;
        }
    }

    /**
     * Matches the given router by its file.
     */
    public boolean matches(final Object selectedValue) {
        // The cast throws ClassCastException for a value that is not a Router.
        return isSameFileAs((Router) selectedValue);
    }

    @Override
    public String toString() {
        // A router named r1 of type xr gives "r1 (xr)"; a null name prints as null.
        return new StringBuilder(String.valueOf(name)).append(" (").append(deviceType).append(")").toString();
    }

    /**
     * Creates or reuses the marker for the message's id on the router file and copies severity and
     * message attributes onto it. When the manager is busy, the file is not yet on disk, or a
     * marker call fails, the router is handed to the manager's scheduled marker update instead. If
     * several markers share the id, the first is updated and a warning is logged.
     */
    protected void updateDeviceMessage(final DeviceMessage message) {

        if (routers.isBusy() || !getRouterFile().exists()) {
            // The router manager updates the markers later.
            routers.scheduleMarkerUpdate(this);
            return;
        }

        try {

            IMarker marker = null;

            final DeviceMessageKey messageKey = message.getKey();
            final List<IMarker> matchingMarkers = findMessageMarkers(messageKey);

            if (matchingMarkers.isEmpty()) {
                marker = this.getRouterFile().createMarker("com.ralletix.ui.device-message");
                // The message-id attribute is how findMessageMarkers and syncMarkers tie markers
                // back to messages.
                marker.setAttribute("message-id", messageKey.getId());
            } else {
                marker = matchingMarkers.get(0);
                if (matchingMarkers.size() > 1) {
                    final String warning = String.format(
                            "More than device message job marker for file %s, message id %s", getRouterFile(),
                            messageKey.getId());
                    RalletixUi.log(logger, LogLevel.WARN, warning);
                }
            }

            marker.setAttribute(IMarker.SEVERITY, Severities.toMarkerSeverity(message.getSeverity()));
            MarkerAttributes.applyMessageAttributes(marker, message);

        } catch (CoreException ex) {
            RalletixUi.log(logger, LogLevel.WARN,
                    String.format("Failed to associate device message marker with %s", getRouterFile()), ex);
            routers.scheduleMarkerUpdate(this);
        }

    }

    /**
     * Performs the same lookup-or-create step as updateDeviceMessage, returning the marker without
     * setting severity or message attributes.
     */
    private IMarker findOrCreateMarker(final DeviceMessageKey messageKey) throws CoreException {

        final IMarker marker;

        final List<IMarker> matchingMarkers = findMessageMarkers(messageKey);

        if (matchingMarkers.isEmpty()) {
            marker = this.getRouterFile().createMarker("com.ralletix.ui.device-message");
            marker.setAttribute("message-id", messageKey.getId());
        } else {
            marker = matchingMarkers.get(0);
            if (matchingMarkers.size() > 1) {
                final String warning = String.format("More than device message job marker for file %s, message id %s",
                        getRouterFile(), messageKey.getId());
                RalletixUi.log(logger, LogLevel.WARN, warning);
            }
        }

        return marker;

    }

    /**
     * Removes every marker carrying the key's id, deferring to the manager under the same
     * conditions as updateDeviceMessage.
     */
    private void deleteMarkers(final DeviceMessageKey messageKey) {

        if (routers.isBusy() || !getRouterFile().exists()) {
            // The router manager updates the markers later.
            routers.scheduleMarkerUpdate(this);
            return;
        }

        try {
            for (IMarker marker : findMessageMarkers(messageKey)) {
                marker.delete();
            }
        } catch (CoreException ex) {
            RalletixUi.log(logger, LogLevel.WARN,
                    String.format("Failed to remove device message marker for %s", getRouterFile()), ex);
            routers.scheduleMarkerUpdate(this);
        }

    }

    /**
     * Searches the file's device-message markers, subtypes included, at depth zero, keeping those
     * whose message-id equals the key's id; a marker without the attribute never matches. A file
     * not yet on disk yields an empty list.
     */
    private List<IMarker> findMessageMarkers(final DeviceMessageKey messageKey) throws CoreException {

        final List<IMarker> matchingMarkers = new ArrayList<>();

        if (!getRouterFile().exists()) {
            // The router file may not have been saved yet.
            return matchingMarkers;
        }

        final IMarker[] allMessageMarkers = getRouterFile()
                .findMarkers("com.ralletix.ui.device-message", true, 0);

        for (IMarker marker : allMessageMarkers) {

            final String controlledObjectId = marker.getAttribute("message-id", null);
            if (messageKey.getId().equals(controlledObjectId)) {
                matchingMarkers.add(marker);
            }

        }

        return matchingMarkers;

    }

    /**
     * Deletes markers whose id has no recorded message, then creates or updates a marker for every
     * recorded message; does nothing when the file does not exist. When the manager is busy, an
     * update is scheduled and the sweep still runs, with each updateDeviceMessage call below
     * scheduling again.
     */
    final void syncMarkers() {

        if (!getRouterFile().exists()) {
            return;
        }

        if (routers.isBusy()) {
            routers.scheduleMarkerUpdate(this);
        }

        try {
            for (final IMarker marker : getRouterFile().findMarkers("com.ralletix.ui.device-message", true,
                    0)) {

                final String messageId = marker.getAttribute("message-id", null);

                boolean deviceMessageStillRecorded = false;

                // Matches by id only, like hasMessageId; a marker with no message-id attribute
                // never matches and is deleted.
                recordedMessagesLoop: for (DeviceMessageKey messageKey : deviceMessages.keySet()) {
                    if (messageKey.getId().equals(messageId)) {
                        deviceMessageStillRecorded = true;
                        break recordedMessagesLoop;
                    }
                }

                if (!deviceMessageStillRecorded) {
                    marker.delete();
                }

            }
        } catch (CoreException ex) {
            RalletixUi.log(logger, LogLevel.WARN,
                    String.format("Failed to remove device message marker for %s", getRouterFile()), ex);
            routers.scheduleMarkerUpdate(this);
        }

        for (DeviceMessage message : deviceMessages.values()) {
            updateDeviceMessage(message);
        }

    }

    /**
     * Streams the XML through a StAX reader with DTD support and external entities turned off,
     * then unmarshals it with a new Unmarshaller. Any reader or JAXB failure surfaces as
     * MessageException FROM_XML_FAILED naming routerPath.
     */
    private static Router readRouter(final InputStream inputStream, final String routerPath) {

        final Router router;

        try {

            // Parse without DTDs or external entities
            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            final XMLStreamReader reader;
            try {
                reader = inputFactory.createXMLStreamReader(inputStream);
            } catch (final XMLStreamException ex) {
                // The stream-reader failure is wrapped so that all parse errors leave through the
                // single MessageException path.
                throw new JAXBException(ex.getMessage(), ex);
            }

            final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            router = (Router) unmarshaller.unmarshal(reader);

            if (router.getRouterFile() != null) {
                router.logger.setMarker(MarkerUtil.fileMarker(router.getRouterFile()));
            }

        } catch (final JAXBException ex) {
            throw new MessageException(ErrorCode.FROM_XML_FAILED, ex,
                    new Object[]{routerPath, ROUTER_LABEL, ex.getMessage()});
        }

        return router;

    }

    /**
     * Reads and parses sourceFile, closing the stream even when parsing fails, and only then
     * copies the parsed router into target, so a parse failure leaves target untouched. A close
     * failure is only logged, so it never replaces a parse exception.
     */
    public static void loadInto(final IFile sourceFile, final Router target) throws CoreException {

        InputStream inputStream = null;

        final Router result;

        try {
            inputStream = sourceFile.getContents();
            result = readRouter(inputStream, sourceFile.getFullPath().toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable ex) {
                RalletixUi.log(new LogContext(Router.class, MarkerUtil.fileMarker(sourceFile)), LogLevel.ERROR, ex);
            }
        }

        target.copyFrom(result);

    }

}
