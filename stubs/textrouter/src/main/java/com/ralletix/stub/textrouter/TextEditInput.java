/*
 * Stand-in for a device plug-in's editor input: the router's configuration text file, read over
 * the router's file transfer connection (path from the router property "configFile").
 */
package com.ralletix.stub.textrouter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.Commit;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationParser;
import com.ralletix.core.ConnectionRequest;
import com.ralletix.core.CoreMessage;
import com.ralletix.core.HelpCommand;
import com.ralletix.core.MessageException;
import com.ralletix.core.NamedConnectionInterest;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.RouterCommand;
import com.ralletix.core.RouterRegistry;
import com.ralletix.core.ScriptLine;
import com.ralletix.ui.CompareSide;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationEditor;
import com.ralletix.ui.EditInput;
import com.ralletix.ui.RalletixCompareInput;
import com.ralletix.ui.Router;
import com.ralletix.ui.RouterConnectionManager;

/**
 * The configuration of a text router: the file named by its property "configFile" (by default
 * router.conf in the folder the host's file transfer starts in). An edit saved with the editor is
 * kept offline in the router's folder (NAME.offline, with the text it was made on in NAME.base).
 */
class TextEditInput extends EditInput {

	static final String CONFIG_FILE = "configFile"; //$NON-NLS-1$

	static final String DEFAULT_CONFIG_FILE = "router.conf"; //$NON-NLS-1$

	private static final String OFFLINE_SUFFIX = ".offline"; //$NON-NLS-1$

	private static final String BASE_SUFFIX = ".base"; //$NON-NLS-1$

	private final RalletixConfigurationType type;

	/**
	 * The router's session, held from the load until the router's editor closes (the document
	 * provider closes an input also when the editor sets it again): saving commits through it.
	 */
	static final NamedConnectionInterest SESSION = new NamedConnectionInterest("configuration editor"); //$NON-NLS-1$

	TextEditInput(Router router, ConfigurationParser parser) {
		super(router, router.getRouterFile());
		this.type = new RalletixConfigurationType(parser.getName(), parser.getDescription(), true, parser);
	}

	String getRemotePath() {
		return getRouter().getLocalProperties().getProperty(CONFIG_FILE, DEFAULT_CONFIG_FILE);
	}

	/**
	 * Reads the file from the router, and the edit kept offline in the router's folder, if any.
	 * While no edit is kept, the text read is kept in NAME.base, which is read instead of the
	 * router's file when the session is offline (file transfers have no offline form).
	 */
	@Override
	public void loadSynchronously(IProgressMonitor monitor) throws CoreException {
		getRouter().getDeviceAccess().addInterest(SESSION, monitor);
		boolean offlineSession = getRouter().getDeviceAccess().execute(new ConnectionRequest<Boolean>() {
			public Boolean executeOn(CommitConfirmSource source, IProgressMonitor m) {
				return source.isOfflineOnly();
			}
		}, monitor);
		String text = offlineSession ? read(getOfflineFile(BASE_SUFFIX)) : ((RouterConnectionManager) getRouter().getDeviceAccess())
				.performFileTransfer(new ReadFileOperation(getRemotePath()), monitor);
		IFile offline = getOfflineFile(OFFLINE_SUFFIX);
		String local = offline.exists() ? read(offline) : null;
		boolean conflict = local != null && !text.equals(read(getOfflineFile(BASE_SUFFIX)));
		if (local == null && !offlineSession) {
			write(getOfflineFile(BASE_SUFFIX), text, monitor);
		}
		setSession(text, local, conflict);
	}

	/**
	 * Makes the session of a text read from the router, with the model parsed from it.
	 *
	 * @param local the edit kept offline, or null when there is none
	 * @param conflict true when the text on the router changed since the edit was kept
	 * @throws CoreException if the text does not parse
	 */
	void setSession(String text, String local, boolean conflict) throws CoreException {
		try {
			setSession(new TextSource(text, local, conflict, type, type.createModel(getResourcePath(), text)));
		} catch (ConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ralletix.stub.textrouter", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	private IFile getOfflineFile(String suffix) {
		String name = getRemotePath();
		return getRouterFile().getParent().getFile(new Path(name.substring(name.lastIndexOf('/') + 1) + suffix));
	}

	private static String read(IFile file) throws CoreException {
		try (InputStream contents = file.getContents(true)) {
			return new String(contents.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ralletix.stub.textrouter", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	private static void write(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		InputStream contents = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, false, monitor);
		} else {
			file.create(contents, true, monitor);
		}
	}

	String getResourcePath() {
		return getRouterFile().getFullPath().toString();
	}

	/**
	 * @return an input on the text, such as the router's text an edit kept offline is compared with
	 */
	@Override
	public EditInput load(String text) {
		TextEditInput input = new TextEditInput(getRouter(), type.getParser());
		try {
			input.setSession(text, null, false);
		} catch (CoreException e) {
			input.setStatus(e.getStatus());
		}
		return input;
	}

	/**
	 * @return false: the input is released as its file's shared one, and a new input reads the
	 *         file again when the editor opens next
	 */
	@Override
	public boolean close() {
		releaseEditInput(this);
		return false;
	}

	/**
	 * Keeps the edit offline in the router's folder, with the text it was made on.
	 */
	@Override
	public void saveDocument(ConfigurationDocument document, IProgressMonitor monitor, boolean overwrite) throws MessageException {
		try {
			write(getOfflineFile(BASE_SUFFIX), getSession().getRemoteSource(), monitor);
			write(getOfflineFile(OFFLINE_SUFFIX), document.get(), monitor);
		} catch (CoreException e) {
			throw new MessageException(CoreMessage.FILE_WRITE_FAILURE, e, getOfflineFile(OFFLINE_SUFFIX).getFullPath(), e.getMessage());
		}
	}

	/**
	 * The text is on the router now: the edit kept offline goes once the editor's text is committed,
	 * and, with no edit kept, the text is the one an offline open shows.
	 *
	 * @param text the text on the router
	 * @param editCommitted true when the editor's text was committed, false for a rollback
	 */
	void committed(String text, boolean editCommitted, IProgressMonitor monitor) {
		IFile offline = getOfflineFile(OFFLINE_SUFFIX);
		try {
			if (editCommitted && offline.exists()) {
				offline.delete(true, monitor);
			}
			if (!offline.exists()) {
				write(getOfflineFile(BASE_SUFFIX), text, monitor);
			}
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public ScriptLine[] getChanges(ConfigurationDocument document) {
		try {
			return type.createModel(getResourcePath(), document.get()).getScriptLines(getSession().getOriginalModel())
					.toArray(new ScriptLine[0]);
		} catch (ConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public RalletixCompareInput diff(CompareSide left, CompareSide right) {
		return new TextCompareInput(left, right);
	}

	@Override
	public ConfigurationEditor createEditor() {
		return new TextEditor();
	}

	@Override
	public EditInput copyWithRegistry(RouterRegistry registry) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A line ending in "?" asks the host's shell for the help of its first word; any other line is
	 * looked up in the router's file on the host.
	 */
	@Override
	public CommandEntry resolveConfig(String command) {
		CommandEntry entry = command.endsWith("?") //$NON-NLS-1$
				? new HelpCommand("help " + command.split("[ ?]")[0], "Help of the host's shell", null) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				: new RouterCommand(String.format("grep -n -F -e '%s' %s", command.replace("'", "'\\''"), getRemotePath()), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"Where the line stands in the router's file"); //$NON-NLS-1$
		entry.setRouterFile(getRouter().getRouterInfo());
		return entry;
	}

	@Override
	public void deleteMarker(String location, int messageId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RalletixConfigurationType getConfigurationType() {
		return type;
	}

	@Override
	public String getDeviceType() {
		return TextRouterConfigurator.TYPE;
	}

	@Override
	public String getPath() {
		return TextRouterConfigurator.TYPE;
	}

	@Override
	public String getContentType() {
		return "conf"; //$NON-NLS-1$
	}

	@Override
	public String getConfigName() {
		return getRemotePath();
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public Commit getCommit() {
		return null;
	}

	public boolean exists() {
		return true;
	}

	/**
	 * @return the workbench's file image (the compare editor labels its sides with it)
	 */
	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
	}

	public String getName() {
		return getRouter().getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return String.format("%s: %s", getRouter().getName(), getRemotePath()); //$NON-NLS-1$
	}
}
