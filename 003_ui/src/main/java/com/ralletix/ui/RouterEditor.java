/*
 * A multi-page editor whose first page is a nested configuration editor. A Save Script page is
 * present only while the input is valid and has a router, and a Router Status page is built the
 * first time showStatus needs it. Each page index lives in a field, with -1 meaning the page is
 * absent. The addPage and removePage overrides hide the tab bar while a single page remains.
 * setInput turns file-path inputs into router inputs, moves listeners from the old input to the
 * new one, then refreshes the log marker, the title and the Save Script page. Saving, saveables
 * and most editor queries are forwarded to the configuration editor, and several of them throw
 * until that editor exists.
 */
package com.ralletix.ui;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.HelpCommand;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ProgressMonitorProvider;

/**
 * Multi-page editor for a router configuration. The first page is the 
 * nested configuration editor; a Save Script page and a Router Status 
 * page are added when applicable.
 */
public class RouterEditor 
extends DelegatingMultiPageTextEditor
implements RalletixEditor, ISaveablesSource {	
	/** the identifier of this editor */
	public static final String ID = RouterEditor.class.getName();
	/**
	 * setInput points this log's marker at the router file, or clears it when the input has no
	 * file.
	 */
	private final LogContext log = new LogContext(getClass());
	/**
	 * Package-visible for ConfigPropertyListener. It stays null until createPages builds the page,
	 * which is why many methods check it.
	 */
	ConfigurationEditor configEditor;
	private int configPageIndex = -1;
	private SaveScriptEditor saveScriptEditor;
	/**
	 * A negative value means the Save Script page is absent; updateSaveScriptPage and pageChange
	 * depend on that sign.
	 */
	private int saveScriptPageIndex = -1;
	/**
	 * Package-visible for EditorSelectionProvider. These stay null and -1 until showStatus creates
	 * the page, and removeRouterStatusPage resets them.
	 */
	RouterStatusPart routerStatusPart;
	int routerStatusPageIndex = -1;
	/**
	 * Holds the tab height captured the first time the tab bar was hidden; -1 until then.
	 */
	private int savedTabHeight = -1;
	/**
	 * Created by updateTitle with createImage and owned here. It is disposed when replaced or in
	 * dispose.
	 */
	private Image titleImage;
	private String toolTip;
	private final IDecoratorManager decoratorManager;
	private final ILabelProviderListener labelListener;
	private NotificationViewer outlineView;
	private NotificationPane problemsView;
	/**
	 * Added to each new EditInput in setInput and removed from the old one in
	 * detachInputListeners.
	 */
	private final ImageDescriptorListener propertyListener;
	/**
	 * Constructor
	 */
	public RouterEditor() {
		super();
		// The decorator listener is registered here and removed in dispose; it redecorates the
		// title whenever decorations change.
		decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		labelListener = new DecoratorListener(this);
		// The outline and problems views exist from construction on, so createPageContainer and
		// createPages can use them.
		outlineView = new NotificationViewer(this);
		problemsView = new NotificationPane();
		propertyListener = new ImageDescriptorListener(this);
		decoratorManager.addListener(labelListener);
	}
	@Override
	public EditInput getEditInput() {
		// This reads super.getEditorInput directly, because the getEditorInput override below
		// calls back into this method. An input that is not an EditInput fails here with a
		// ClassCastException.
		return (EditInput) super.getEditorInput();
	}
	@Override
	public ConfigurationDocumentProvider getConfigurationDocumentProvider() {
		return (ConfigurationDocumentProvider) super.getDocumentProvider();
	}
	@Override
	public ConfigurationDocument getConfigurationDocument() {
		// the configuration editor may not have been created yet
		if (configEditor == null) return null;
		return configEditor.getConfigurationDocument();
	}
	@Override
	public RouterEditorPart getDataModel() {
		// This reads super.getActiveEditor because getActiveEditor is overridden to call this
		// method. It is null while a control page such as Router Status is active.
		return (RouterEditorPart) super.getActiveEditor();
	}
	@Override
	public ConfigurationEditor getNestedConfigurationEditor() {
		return configEditor;
	}
	@Override
	public String getConfigurationText() {
		return getNestedConfigurationEditor().getConfigurationText();
	}
	@Override
	protected ITextEditor getTextEditor() {
		// Returns null until createPages has created the configuration editor.
		return getNestedConfigurationEditor();
	}
	/**
	 * @return the saveScriptEditor
	 */
	public SaveScriptEditor getSaveScriptEditor() {
		return saveScriptEditor;
	}
	/**
	 * Wraps the page container with an outline control above and a 
	 * notification pane below the pages.
	 * <p>
	 * {@inheritDoc}
	 * @see org.eclipse.ui.part.MultiPageEditorPart#createPageContainer(
	 * org.eclipse.swt.widgets.Composite)
	 * @return the composite holding the pages
	 */
	@Override
	protected Composite createPageContainer(final Composite parent) {
        // The super composite holds a single-column grid with three rows: the outline above, the
        // page area, and the problems pane below.
        Composite tabContainer = super.createPageContainer(parent);
		
		// Parent container stacking the additional controls around the pages
        Composite contentFolderContainer = new org.eclipse.swt.widgets.Composite(tabContainer, SWT.NONE);
        // Zero margins and spacing let the three rows sit flush against one another.
        GridLayout containerLayout = new GridLayout(1, false);
        containerLayout.marginHeight = 0;
        containerLayout.marginWidth = 0;
        containerLayout.horizontalSpacing = 0;
        containerLayout.verticalSpacing = 0;
        contentFolderContainer.setLayout(containerLayout);
		
		// Add the outline viewer before the content
        Composite outlineComposite = new Composite(contentFolderContainer, SWT.NONE);
        // Only the middle row gets GridData set to FILL_BOTH, so only it grabs the extra space.
        GridData gd = null;
        outlineView.createControl(outlineComposite);
		
		Composite tabFolderComposite = new Composite(contentFolderContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
        tabFolderComposite.setLayoutData(gd);
        // A vertical FillLayout stretches the single tab folder created inside this composite to
        // the whole row.
        FillLayout tabFolderLayout = new FillLayout(SWT.VERTICAL);
        tabFolderLayout.marginHeight = 0;
        tabFolderLayout.marginWidth = 0;
        tabFolderLayout.spacing = 0;
        tabFolderComposite.setLayout(tabFolderLayout);
		
        Composite eventsComposite = new Composite(contentFolderContainer, SWT.NONE);
        problemsView.createControl(eventsComposite);
		
        // Returning the middle composite places the page tab folder between the outline and
        // problems rows. Its parent is later laid out again by updateTabHeight.
        return tabFolderComposite;
	}
	@Override
    protected void createPages() {
    	// Nested Configuration editor
		try {
			// If addPage throws, configEditor is already assigned but configPageIndex stays -1.
			// The error is logged and shown, and execution continues to updateSaveScriptPage.
			configEditor = getEditInput().createEditor();
			configEditor.bindEditor(this);
			// This goes through the overridden addPage, so updateTabHeight runs. As the only page,
			// it has its tab bar hidden.
			configPageIndex = addPage(configEditor, getEditInput());
			configEditor.setPageIndex(configPageIndex);
			Image configImage = RalletixUi.getDefault().getImageRegistry().get("OUTLINE");
			setPageImage(configPageIndex, configImage);
			setPageText(configPageIndex, "Configuration Editor");
			// Any PROP_INPUT change in the nested editor is pushed back into setInput here, and
			// outline changes reach outlineView.
			configEditor.addPropertyListener(new ConfigPropertyListener(this));
			configEditor.addChangeListener(outlineView);
		} catch (PartInitException e) {
			RalletixUi.log(log, LogLevel.ERROR, e);
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested configuration editor", 
					null, e.getStatus());
		}
		// Only allow enabling the Save Script page if the input is a valid 
		//  input with a router.
		updateSaveScriptPage();
    }
    
    @Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    	// super.init must run first. MultiPageEditorPart.init installs its own selection provider,
    	// and the next line replaces it with one that answers for the Router Status page while
    	// that page is active.
    	super.init(site, input);
    	// Override the site selection provider after initialization to hook
    	//  into the Router Status page
    	site.setSelectionProvider(new EditorSelectionProvider(this, this));
    }
	
	private void createConfigPage() {
		// Nested Configuration editor
		try {
			configEditor = getEditInput().createEditor();
			configEditor.bindEditor(this);
			configPageIndex = addPage(configEditor, getEditInput());
			configEditor.setPageIndex(configPageIndex);
			Image configImage = RalletixUi.getDefault().getImageRegistry().get("OUTLINE");
			setPageImage(configPageIndex, configImage);
			setPageText(configPageIndex, "Configuration Editor");
			configEditor.addPropertyListener(new ConfigPropertyListener(this));
			configEditor.addChangeListener(outlineView);
		} catch (PartInitException e) {
			RalletixUi.log(log, LogLevel.ERROR, e);
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested configuration editor", 
					null, e.getStatus());
		}
	}
	private void createSaveScriptPage() {
		try {					
			saveScriptEditor = new SaveScriptEditor();
			saveScriptEditor.bindEditor(this);
			// The two-argument addPage appends at the current page count. For example, with only
			// the config page at 0 this page gets index 1, and with Router Status already at 1 it
			// gets 2.
			saveScriptPageIndex = addPage(saveScriptEditor, getEditInput());
			saveScriptEditor.setPageIndex(saveScriptPageIndex);
			Image sourceImage = PlatformUI.getWorkbench()
					.getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
			setPageImage(saveScriptPageIndex, sourceImage);
			setPageText(saveScriptPageIndex, "Save Script");
			// getTabItem requires the container to be a CTabFolder and the index to be in range.
			getTabItem(saveScriptPageIndex).setToolTipText(
					"Show the planned save script for the current edits");
		} catch (PartInitException e) {
			RalletixUi.log(log, LogLevel.ERROR, e);
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested Save Script editor", 
					null, e.getStatus());
		}
	}
	/**
	 * This is a control page rather than an editor, so getDataModel returns null while it is
	 * active.
	 */
	private void createRouterStatusPage() {
		// Nested router status page for dealing with executing commands 
		//  against the router
		routerStatusPart = new RouterStatusPart();
		routerStatusPart.setEditor(this);
		// Appended last, so its index is the page count before adding. updateTabHeight then shows
		// the tab bar again.
		routerStatusPageIndex = addPage(routerStatusPart.createControl(getContainer()));
		setPageText(routerStatusPageIndex, "Router Status");
		Image consoleImage = RalletixUi.getDefault().getImageRegistry().get("CONSOLE");
		setPageImage(routerStatusPageIndex, consoleImage);
		getTabItem(routerStatusPageIndex).setToolTipText("Show selected " +
				"router status commands");

	}
	public void removeRouterStatusPage() {
		if (routerStatusPart != null) {
			// If we are currently showing this page, switch back to config
			if (getActivePage() == routerStatusPageIndex) {
				// The config page is activated first so the page being removed is not the active
				// one.
				setActivePage(configPageIndex);
			}
			// Indexes of pages after this one shift down, and routerStatusPageIndex is cleared.
			removePage(routerStatusPageIndex);
			// With these cleared, -1 never matches a real page index, so pageChange and
			// EditorSelectionProvider stop routing to the status part, and the next showStatus
			// builds a new one.
			routerStatusPart = null;
			routerStatusPageIndex = -1;
		}
	}
	
	@Override
	protected void pageChange(final int newPageIndex) {
		// After the base switch, the matching page is activated. A field of -1 never equals a
		// valid index.
		super.pageChange(newPageIndex);
		if (saveScriptPageIndex == newPageIndex) {
			saveScriptEditor.activate();
		}
		if (routerStatusPageIndex == newPageIndex) {
			routerStatusPart.activate();
		}
	}
	
	@Override
	public void addPage(final int index, final IEditorPart editor, 
			final IEditorInput input)
			throws PartInitException {
		// The two-argument addPage forms delegate to these index forms, so every page addition
		// updates the tab height.
		super.addPage(index, editor, input);
		updateTabHeight();
	}
	
	@Override
	public void addPage(final int index, final Control control) {
		super.addPage(index, control);
		updateTabHeight();
	}
	
	/**
     * Removes the page at the given index and updates the tab bar height.
     *
     * @param pageIndex the index of the page to remove from the multi-page 
     * editor 
     */
	@Override
	public void removePage(final int pageIndex) {
		// Removing down to a single page hides the tab bar again.
		super.removePage(pageIndex);
		updateTabHeight();
	}
	
	/**
	 * Hides the tab bar while only a single page is shown and restores it 
	 * when there are more pages.
	 */
	private void updateTabHeight() {
		// Example: adding the first page with a tab height of 24 saves 24 and sets the height to
		// 0. Adding a second page sets it to 26, the saved 24 plus 2. Dropping back to one page
		// hides it again, and the saved 24 is kept because savedTabHeight is no longer negative.
		boolean shouldLayoutTabs = false;
		if (getPageCount() == 1) {
			// Hide the tab bar since only a single page is shown
			if (getTabFolder().getTabHeight() > 0) {
				if (savedTabHeight < 0) {
					savedTabHeight = getTabFolder().getTabHeight();
				}
				getTabFolder().setTabHeight(0);
				shouldLayoutTabs = true;
			}
		} else {
			if (savedTabHeight > 0) {
				getTabFolder().setTabHeight(savedTabHeight+2);
				shouldLayoutTabs = true;
			}
		}
		
		if (shouldLayoutTabs) {
			// This relays out the tab folder's parent and all of its children with changed set, so
			// the new tab height takes effect immediately.
			getTabFolder().getParent().layout(true, true);
		}
	}
	
	private CTabItem getTabItem(final int pageIndex) {
		return getTabFolder().getItem(pageIndex);
	}
	
	private CTabFolder getTabFolder() {
		// This is null before the part control is created, so page and tab operations throw
		// IllegalStateException that early.
		Composite container = getContainer();
		if (!(container instanceof CTabFolder)) {
			throw new IllegalStateException("RouterEditor" +
					".getTabFolder(): parent MultiPageEditorPart tab folder " +
					"not found");
		}
		return (CTabFolder) container;
	}
	
	@Override
	public IEditorPart getEditor(final int pageIndex) {
		// Declared public so callers outside the class hierarchy can use it. It only calls super,
		// and the same holds for setActivePage below.
		return super.getEditor(pageIndex);
	}
	
	@Override
	public void setActivePage(final int pageIndex) {
		super.setActivePage(pageIndex);
	}
	
	@Override
	protected void setInput(final IEditorInput eInput) {
		IEditorInput input = eInput;
		// An identity check. Setting the same object again skips the listener changes but still
		// refreshes everything after super.setInput.
		if (input != getEditInput()) {
			// This must run before super.setInput, because detachInputListeners finds the old
			// input through getEditInput.
			detachInputListeners();
			// An input with a file system path is opened as a router file
			IPath routerPath = null;
			if (input instanceof IPathEditorInput) {
				routerPath = ((IPathEditorInput) input).getPath();
			}
			if (routerPath != null) {
				// openRouterFile either returns an EditInput or throws IllegalStateException, so a
				// path input does not reach super.setInput unchanged.
				input = openRouterFile(routerPath);
			}
			if (input instanceof EditInput) {
				EditInput eInput2 = (EditInput) input;
				if (outlineView != null) {
					outlineView.setLinkText(null);
					// Only valid inputs without a file path have their device access events feed
					// the outline view.
					if (eInput2.isValid() && (!eInput2.hasFilePath())) {
						eInput2.getRouter().getDeviceAccess().addListener(outlineView);
					}
				}
				eInput2.addPropertyChangeListener(propertyListener);
			}
		}
		super.setInput(input);
		if ((getEditInput() != null) && (getEditInput().getRouterFile() != null)) {
			// From here on, getEditInput returns the new input.
			log.setMarker(MarkerUtil.fileMarker(getEditInput().getRouterFile()));
		} else {
			log.setMarker(null);
		}
		updateTitle();
		// This adds or removes the Save Script page to match the new input's validity and router.
		updateSaveScriptPage();
		// Focus moves to the active nested editor only while this editor is the workbench's active
		// part. The null check covers the Router Status page.
		if (RalletixUi.getActiveWorkbenchPage().getActivePart() == this) {
			if (getDataModel() != null) {
				getDataModel().setFocus();
			}
		}
	}
	
	/**
	 * Returns the last text passed to setTitleToolTip, or null before any was set.
	 */
	public String getTitleToolTip() {
		return toolTip;
	}
	
	/**
	 * Implemented here to cache the tooltip text for later lookup
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setTitleToolTip(java.lang.String)
	 */
	@Override
	protected void setTitleToolTip(final String toolTipText) {
		toolTip = toolTipText;
		super.setTitleToolTip(toolTipText);
	}
	
	final void updateTitle() {
		if (getEditInput() != null) {
			setPartName(getEditInput().getName());
			// The old image is disposed only after updateTitleImage has applied the new one, so
			// the title is not left pointing at a disposed image.
			Image oldTitleImage = titleImage;
			if (getEditInput().getImageDescriptor() != null) {
				titleImage =  getEditInput().getImageDescriptor().createImage();
			} else {
				titleImage = null;
			}
			updateTitleImage();
			if (oldTitleImage != null) {
				oldTitleImage.dispose();
			}
		}
	}
	
	/**
	 * Applies the workbench decorations to the title image and tooltip.
	 * Package visible so the listener classes can call it.
	 */
	final void updateTitleImage() {
		// Decoration uses the configuration document as the element, which is null before the
		// config editor exists. The tooltip is decorated even when there is no title image.
		if (titleImage != null) {
			setTitleImage(decoratorManager
					.decorateImage(titleImage, getConfigurationDocument()));
		}
		if (getEditInput() != null) {
			setTitleToolTip(decoratorManager
					.decorateText(getEditInput().getToolTipText(), getConfigurationDocument()));
		}
	}
	
	/**
	 * Open a router from a file path, if it is a supported 
	 * configuration file format.
	 * @param routerPath the file path
	 * @return an EditInput instance for the router loaded from the file
	 */
	protected EditInput openRouterFile(final IPath routerPath) {
		// Any exception from router lookup is wrapped in an IllegalStateException that names the
		// path. A path that is not a router path also ends in IllegalStateException.
		try {
			if (RouterManager.isRouterPath(routerPath)) {
				Router router = RouterManager.getOrDiscoverInstance().getRouterForPath(routerPath);
				return EditRouterProxy.discoverEditorInput(router, null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(String.format("Failed to open " +
					"router from file: %s", routerPath), e);
		}
		throw new IllegalStateException(String.format("Attempt to open the " +
				"generic RouterEditor against a file - should be associated " +
				"to specific editor: %s", routerPath));
	}
	private void updateSaveScriptPage() {
		// A null container means the part control is not created yet. Short-circuit evaluation
		// then skips the input checks and removes the page if it is recorded.
		if ((getContainer() == null) || (!getEditInput().hasRouter()) ||
				(!getEditInput().isValid())) {
			if (saveScriptPageIndex >= 0) {
				try {
					removePage(saveScriptPageIndex);
					// Example: with config at 0, Save Script at 1 and Router Status at 2, removing
					// 1 shifts Router Status down to 1.
					if (routerStatusPageIndex > saveScriptPageIndex) {
						routerStatusPageIndex--;
					}
				} finally {
					// The finally block clears the index and disposes the editor even if
					// removePage throws, so the next valid input creates a fresh page.
					saveScriptPageIndex = -1;
					saveScriptEditor.dispose();
					saveScriptEditor = null;
				}
			}
			return;
		}
		if (saveScriptPageIndex < 0) {
			// Show the Save Script page since the input is valid and has 
			//  a router
			createSaveScriptPage();
		}
	}
	@Override
	public void doSave(final IProgressMonitor monitor) {
		// Without a config editor, saving does nothing and isSaveAsAllowed returns false.
		if (configEditor != null) {
			configEditor.doSave(monitor);
		}
	}
	@Override
	public void doSaveAs() {
		if (configEditor != null) {
			configEditor.doSaveAs();
		}
	}
	@Override
	public boolean isSaveAsAllowed() {
		if (configEditor != null) {
			return configEditor.isSaveAsAllowed();
		}
		return false;
	}
	@Override
	public boolean isSaveOnCloseNeeded() {
		if (configEditor != null) {
			return configEditor.isSaveOnCloseNeeded();
		}
		return super.isSaveOnCloseNeeded();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablesSource#getSaveables()
	 */
	@Override
	public Saveable[] getSaveables() {
		// This returns an empty array before the config editor exists. getActiveSaveables returns
		// the same set whatever page is active.
		if (configEditor != null) {
			return configEditor.getSaveables();
		}
		return new Saveable[0];
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablesSource#getActiveSaveables()
	 */
	@Override
	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}
	@Override
	public boolean hasRouter() {
		// This method and the next four throw IllegalStateException until createPages has set
		// configEditor. dispose checks configEditor before calling hasRouter for that reason.
		if (configEditor == null) {
			throw new IllegalStateException("RouterEditor.hasRouter(): No " +
					"configurationEditor page initialized yet");
		}
		return configEditor.hasRouter();
	}
	@Override
	public Router getRouter() {
		if (configEditor == null) {
			throw new IllegalStateException("RouterEditor.getRouter(): No " +
					"configurationEditor page initialized yet");
		}
		return configEditor.getRouter();
	}
	@Override
	public ISelectionProvider getSelectionProvider() {
		// Returns the nested editor's provider, not the EditorSelectionProvider installed on the
		// site in init.
		if (configEditor == null) {
			throw new IllegalStateException("RouterEditor" +
					".getSelectionProvider(): No configurationEditor page " +
					"initialized yet");
		}
		return configEditor.getSelectionProvider();
	}
	@Override
	public TextViewer getActiveTextViewer() {
		if (configEditor == null) {
			throw new IllegalStateException("RouterEditor" +
					".getActiveTextViewer(): No configurationEditor page " +
					"initialized yet");
		}
		return configEditor.getActiveTextViewer();
	}
	@Override
	public Annotation gotoAnnotation(final boolean forward) {
		if (configEditor == null) {
			throw new IllegalStateException("RouterEditor" +
					".gotoAnnotation(): No configurationEditor page " +
					"initialized yet");
		}
		return configEditor.gotoAnnotation(forward);
	}
	@Override
	public boolean acceptsNode(final ConfigurationTarget modelNode) {
		boolean accepted = false;
		if (configEditor != null) {
			accepted = configEditor.acceptsNode(modelNode);
			// The config page is shown whether or not the node was accepted.
			setActivePage(configPageIndex);
		}
		return accepted;
	}
	@Override
	public void runOperation(final EditorOperation operation, final IProgressMonitor progressMonitor) {
		if (configEditor != null) {
			configEditor.runOperation(operation, progressMonitor);
			// After the operation runs, the config page is brought to the front.
			setActivePage(configPageIndex);
		}
		
	}
	@Override
	public void showStatus(final String command) {
		// Use the router config model to resolve a supported command from user 
		//  entry.
		CommandEntry commandEntry = getEditInput().resolveConfig(command);
		// Help commands go to the help view and leave the editor's pages untouched. A
		// PartInitException is logged and then rethrown unchecked.
		if (commandEntry.isHelpCommand()) {
			try {
				// The cast assumes this view ID is registered for a RouterHelpView.
				RouterHelpView helpView = (RouterHelpView) getEditorSite().getPage()
						.showView("com.ralletix.ui.views.RouterHelp");
				helpView.showHelp((HelpCommand) commandEntry);
				return;
			} catch (PartInitException e) {
				IStatus status = new Status(IStatus.ERROR, "com.ralletix.ui", 
						ExceptionFormatter.format(e), e); 
				RalletixUi.getDefault().getLog().log(status);
				throw new RuntimeException(e);
			}
		}
		
		// Show the router status page
		if (routerStatusPart == null) {
			// Create the router status page on first use
			createRouterStatusPage();
		}
		routerStatusPart.showCommand(commandEntry);
		// setActivePage triggers pageChange, which activates routerStatusPart.
		setActivePage(routerStatusPageIndex);
	}
	@Override
	public List<Notification> getProblems() {
		if (configEditor != null) {
			return configEditor.getProblems();
		}
		return Collections.emptyList();
	}
	@Override
	public ProgressMonitorProvider getNavigationState() {
		// Pages built on RouterPageEditor receive this same pane from their getNavigationState.
		// After dispose this returns null.
		return problemsView;
	}
	@Override
	public void close(final boolean save) {
		if (configEditor != null) {
			Shell shell = getSite().getShell();
			Display display = shell.getDisplay();
			// syncExec runs the close on the display thread and blocks the caller until it is
			// done, so close can be called from a non-UI thread.
			display.syncExec(new CloseEditorRunnable(this, save));
		}
	}
	private void detachInputListeners() {
		// This runs before super.setInput and in dispose, so it always acts on the input currently
		// installed.
		EditInput input = getEditInput();
		if (input != null) {
			input.removePropertyChangeListener(propertyListener);
			if ((input.getRouterFile() != null) && 
					input.hasRouter() && (outlineView != null)) {
					input.getRouter().getDeviceAccess().removeListener(outlineView);
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Listeners attached to the router and the input are removed before the views are disposed
		// and before super.dispose.
		if (outlineView != null) {
			// Skipped if the configuration editor was never created, since hasRouter requires it.
			if ((configEditor != null) && hasRouter()) {
				getRouter().getDeviceAccess().removeListener(outlineView);
			}
			outlineView.dispose();
		}
		if (problemsView != null) {
			problemsView.dispose();
			problemsView = null;
		}
		detachInputListeners();
		// titleImage came from createImage in updateTitle, so this editor has to dispose it.
		if (titleImage != null) titleImage.dispose();
		// Without this, the workbench decorator manager would keep calling updateTitleImage on the
		// disposed editor.
		decoratorManager.removeListener(labelListener);
		super.dispose();
	}
	@Override
	public IEditorInput getEditorInput() {
		// getEditInput reads super.getEditorInput, so this override does not recurse. The same
		// holds for the next two methods.
		return getEditInput();
	}
	@Override
	public IEditorPart getActiveEditor() {
		return getDataModel();
	}
	@Override
	public IDocumentProvider getDocumentProvider() {
		return getConfigurationDocumentProvider();
	}
}
