package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.search.ui.text.ISearchEditorAccess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.dnd.IDragAndDropService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import com.ralletix.core.AnnotatedSection;
import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommandCatalog;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.LocationFactory;
import com.ralletix.core.ObservableModel;
import com.ralletix.core.StopVisitingException;

public abstract class ConfigurationEditor extends RouterPageEditor implements
	com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>,
	RalletixEditor
{
	/** Configuration bundle */
	private final static ResourceBundle configurationBundle = ResourceBundle
		.getBundle("com.ralletix.ui.configuration.editor.actions");
	/** Standard logger */
	final com.ralletix.core.LogContext logger = new com.ralletix.core.LogContext(
		getClass());

	/** Prefix for projection annotation identifiers */
	private static final String projectionAnnotationPrefix = "projection-annotation-"; //$NON-NLS-1$
	/** Counter of instances */
	private static volatile int annotationCounter = 0;

	/** Source viewer configuration */
	private ConfigurationViewerConfiguration viewerConfiguration;
	/** Status control on hold */
	private Composite statusComposite;

	/** Listener for color registry changes */
	private ViewerColorListener colorRegistryListener = new ViewerColorListener(
		this);
	/** Change notification for input progress */
	private OpenProgressListener inputPropertyListener = new OpenProgressListener(
		this);
	/** Outline view used for quick navigation */
	private ConfigurationOutlinePage outlinePage;
	/** Adapter for {@link IGotoMarker} requests */
	private MarkerGotoWrapper gotoMarkerAdapter;
	/** Adapter for {@link ISearchEditorAccess} requests */
	private SearchEditorAccess searchEditorAccess;
	/** Extra context menu action contributions */
	private final List<Notification> contextMenuActions = new ArrayList<Notification>();

	/**
	 * Registered listeners for config changes
	 */
	private final Set<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>> changeListeners = new LinkedHashSet<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>>();
	/** Lock for input and thread safety of {@link #partLocation} */
	private final Object inputLock = new Object();
	/** Non-registered location on hold */
	com.ralletix.core.ConfigurationTarget pendingPartLocation;
	/** Location on hold */
	IMarker pendingMarker;
	/** Location whose section selection is skipped once */
	private com.ralletix.core.ConfigurationTarget partLocation;
	/** Operation pending on activation */
	EditorOperation pendingPartOperation;
	/** Region to reveal after replacement */
	com.ralletix.core.InsertResult<com.ralletix.core.ConfigElement> topRegionReference;
	/** Selection to re-select after replacement */
	com.ralletix.core.InsertResult<com.ralletix.core.ConfigElement> selectionStartReference;
	/** Extent of the selection to re-select after replacement */
	com.ralletix.core.InsertResult<com.ralletix.core.ConfigElement> selectionEndReference;
	/** Saveable wrapper */
	private ConfigurationSavable saveable;
	/** Configurable viewer */
	private ProjectionViewer projectionViewer;
	/** Annotation type */
	String projectionAnnotationId = projectionAnnotationPrefix
		+ annotationCounter++;
	/** Created annotations */
	final Set<Annotation> projectionAnnotations = new HashSet<Annotation>();

	/** Undecorated title image */
	private Image titleImage;
	/** Tooltip text */
	private String toolTip;
	/** Decorator manager */
	private final IDecoratorManager decoratorManager = PlatformUI.getWorkbench()
		.getDecoratorManager();
	/** Listener to changes in the label decorators */
	private final ILabelProviderListener labelProviderListener = new LabelDecorationListener(
		this);
	/** Set of elements to dispose */
	private final Set<IDisposable> disposables = new HashSet<IDisposable>();
	/** Actions whose enablement is refreshed */
	private final Set<RalletixAction> updatableActions = new HashSet<RalletixAction>();
	/** Cached offline values */
	private RecentlyUsedValues offlineBundleCache;
	/** Local lock for this editor's menu contributions */
	final Object menuLock = new Object();
	/** Menu service for managing menu contributions */
	IMenuService menuService;
	/** Factory used to contribute menu */
	EditorContributionFactory menuContributionFactory;
	/** Compare menu definition */
	private CompareContributor compareContributor;
	/** Find context menu contributor */
	private DeclarationsActionProvider findContextMenuHelper;
	/** Global activation listener */
	private static final EditorActivationListener partListener = new EditorActivationListener();
	/** Model listener for synchronized edits */
	private final com.ralletix.core.ConfigurableDocument documentListener = new EditorModelListener(
		this);
	/** Listener for preference events */
	private final IPropertyChangeListener preferenceListener = new PreferenceChangeRelay(
		this);
	/** Listener for background color */
	private final LineBackgroundListener lineBackgroundListener = new ProtectedLineBackground(
		this);
	/** Background color for read-only input */
	Color readOnlyBackground;
	final Object menuContributionLock = new Object();
	/** Pending protected edits job */
	ProtectedEditsCatchupJob compareMenuContribution;

	/**
	 * Create a configuration editor
	 */
	public ConfigurationEditor()
	{
		bindEditor(this);
		// Default context menu
		addContextMenuAction(new AutoOfflineEditNotification());
		addContextMenuAction(new OfflineEditNotification());
		addContextMenuAction(new ProtectedEditNotification());
		decoratorManager.addListener(labelProviderListener);
		RalletixUi.getDefault().getPreferenceStore()
			.addPropertyChangeListener(preferenceListener);
	}

	@Override
	public EditInput getEditInput()
	{
		return (EditInput)super.getEditorInput();
	}

	@Override
	public Router getRouter()
	{
		return getEditInput().getRouter();
	}

	@Override
	public boolean hasRouter()
	{
		return getEditInput().hasRouter();
	}

	/**
	 * Whether the editor is in offline edit mode with offline changes pending
	 * 
	 * @return <code>false</code> when not in offline edit
	 */
	public boolean isOfflineConflictMode()
	{
		if (hasRouter()
			&& (!getEditInput().isOpenInProgress())
			&& getConfigurationDocument() != null
			&& getConfigurationDocument().hasOfflineChanges())
		{
			return true;
		}
		return false;
	}

	protected abstract EditInput createEditorInput(IPath editPath);

	/** Provides the command catalog for this editor */
	protected abstract CommandCatalog createEditorDelegate();

	public ObservableModel<String> getOfflineValue(String bundleName)
	{
		if (hasRouter())
		{
			return getRouter().getRouterInfo().listItems(bundleName);
		}
		if (offlineBundleCache == null)
		{
			offlineBundleCache = new RecentlyUsedValues();
		}
		return offlineBundleCache.valueFor(bundleName);
	}

	/**
	 * Returns the model of the current document
	 * 
	 * @return the document model or <code>null</code> if there is no document
	 */
	protected ConfigurationModel getCurrentRouterContext()
	{
		ConfigurationDocument model;
		if ((model = getConfigurationDocument()) != null)
		{
			return model.getDocumentModel();
		}
		return null;
	}

	@Override
	public ConfigurationDocument getConfigurationDocument()
	{
		IDocument document;
		if (getConfigurationDocumentProvider() == null)
		{
			return null;
		}
		document = getConfigurationDocumentProvider().getDocument(getEditInput());
		if (document instanceof ConfigurationDocument)
		{
			return (ConfigurationDocument)document;
		}
		return null;
	}

	@Override
	public RouterEditorPart getDataModel()
	{
		return this;
	}

	@Override
	public ConfigurationEditor getNestedConfigurationEditor()
	{
		return this;
	}

	@Override
	public TextViewer getActiveTextViewer()
	{
		/**
		 * Prefer the projection viewer when folding is enabled
		 */
		if (getProjectionViewer() != null)
		{
			return getProjectionViewer();
		}
		return (TextViewer)getSourceViewer();
	}

	/**
	 * Returns the foldable viewer. If folding is not enabled, this method returns <code>null</code>
	 * .
	 * 
	 * @return the foldable viewer
	 */
	protected ProjectionViewer getProjectionViewer()
	{
		return projectionViewer;
	}

	/**
	 * Set the projection viewer when folding is enabled
	 */
	private void setProjectionViewer(ProjectionViewer sourceViewer)
	{
		projectionViewer = sourceViewer;
	}

	/**
	 * Set this viewer's current configuration
	 */
	protected void setViewerConfiguration(
		ConfigurationViewerConfiguration configuration)
	{
		setSourceViewerConfiguration(configuration);
		this.viewerConfiguration = configuration;
	}

	@Override
	public ConfigurationDocumentProvider getConfigurationDocumentProvider()
	{
		return (ConfigurationDocumentProvider)super.getDocumentProvider();
	}

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		/** Folding control */
		if (getProjectionViewer() != null)
		{
			ProjectionSupport projectionSupport = new ProjectionSupport(
				getProjectionViewer(), getAnnotationAccess(),
				getSharedColors());
			MarkerAnnotationPreferences preferences = (MarkerAnnotationPreferences)getAdapter(MarkerAnnotationPreferences.class);
			/** Configure from preferences */
			if (preferences != null)
			{
				for (Iterator i = preferences.getAnnotationPreferences()
					.iterator(); i.hasNext();)
				{
					AnnotationPreference next = (AnnotationPreference)i.next();
					Object aType = next.getAnnotationType();
					/** Register string annotation types as summarizable */
					if (aType instanceof String)
					{
						projectionSupport
							.addSummarizableAnnotationType((String)aType);
					}
				}
			}
			else
			{
				/**
				 * If the preferences are not available default to the error and warning types
				 */
				projectionSupport
					.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
				projectionSupport
					.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
			}
			projectionSupport.install();
			getProjectionViewer().doOperation(
				ProjectionViewer.TOGGLE);
			/** Initial call only */
			refreshProjection(false);
		}
	}

	@Override
	public void updatePartControl(IEditorInput input)
	{
		/**
		 * Always refresh status if needed
		 */
		if (getConfigurationDocumentProvider() instanceof org.eclipse.ui.texteditor.IDocumentProviderExtension)
		{
			IDocumentProviderExtension extension = (org.eclipse.ui.texteditor.IDocumentProviderExtension)getConfigurationDocumentProvider();
			IStatus status = extension.getStatus(input);
			if (isErrorStatus(status)
				&& statusComposite != null)
			{
				/**
				 * Status presented - do not edit
				 */
				return;
			}
		}
		statusComposite = null;
		super.updatePartControl(input);
	}

	@Override
	protected Control createStatusControl(Composite parent, IStatus status)
	{
		if (status != null
			&& status.getException() != null)
		{
			statusComposite = new Composite(parent, SWT.NONE);
			statusComposite.setBackground(parent.getBackground());
			StatusDetailsPanel statusTitleBar = new StatusDetailsPanel(
				statusComposite, status);
			if (com.ralletix.core.Strings.isNotEmpty(statusTitleBar
				.getHelpContextId()))
			{
				PlatformUI.getWorkbench()
					.getHelpSystem()
					.setHelp(statusComposite.getParent(),
						statusTitleBar.getHelpContextId());
			}
			return statusComposite;
		}
		return super.createStatusControl(parent, status);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextEditor#createSourceViewer(org.eclipse.swt
	 * .widgets.Composite, org.eclipse.jface.text.source.IVerticalRuler, int)
	 */
	@Override
	protected ISourceViewer createSourceViewer(
		final Composite parent,
		IVerticalRuler ruler,
		int styles)
	{
		/**
		 * Store whether folding is enabled
		 */
		boolean isFolding = RalletixUi.getDefault().getPreferenceStore()
			.getBoolean("EnableSectionFolding");
		ISourceViewer newViewer;
		if (isFolding)
		{
			SuppressingProjectionViewer customViewer = new SuppressingProjectionViewer(
				parent, ruler, getOverviewRuler(), isOverviewRulerVisible(),
				styles);
			getSourceViewerDecorationSupport(customViewer);
			setProjectionViewer(customViewer);
			newViewer = customViewer;
		}
		else
		{
			/** Standard text viewer */
			newViewer = super.createSourceViewer(parent, ruler, styles);
		}
		newViewer.getTextWidget().addLineBackgroundListener(
			lineBackgroundListener);
		/**
		 * Capture right clicks
		 */
		newViewer.getTextWidget().addMouseListener(new RightClickCaretListener());
		return newViewer;
	}

	@Override
	protected void initializeViewerColors(ISourceViewer viewer)
	{
		super.initializeViewerColors(viewer);
		final ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		readOnlyBackground = colorRegistry
			.get("com.ralletix.ui.themes.editors.readOnlyBackground");
		colorRegistry.addListener(colorRegistryListener);
		if (!isEditorInputModifiable())
		{
			viewer.getTextWidget().setBackground(readOnlyBackground);
		}
	}

	@Override
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support)
	{
		super.configureSourceViewerDecorationSupport(support);
		isEditorInputModifiable();
	}

	/**
	 * Checks whether the given status is an error status.
	 * 
	 * @param status the status to check
	 * @return <code>true</code> when the status is not OK,
	 *         <code>false</code> otherwise.
	 */
	protected boolean isErrorStatus(IStatus status)
	{
		/**
		 * Log error status
		 */
		if (status.getSeverity() >= IStatus.ERROR)
		{
			logger.debug("Status = {}", status);
		}
		if (status.isOK())
		{
			return false;
		}
		return true;
	}

	/**
	 * Refresh folding when one of the collapse settings changes
	 */
	@Override
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event)
	{
		String property = event.getProperty();
		if (UiConstants.COLLAPSE_SETTINGS.contains(property))
		{
			onPreferencesChanged();
			return;
		}
		super.handlePreferenceStoreChanged(event);
	}

	@Override
	protected void initializeDragAndDrop(ISourceViewer viewer)
	{
		super.initializeDragAndDrop(viewer);
		IDragAndDropService dndService = (IDragAndDropService)getSite()
			.getService(IDragAndDropService.class);
		if (dndService == null)
		{
			return;
		}
		new EditorDropTargetListener(this);
	}

	/**
	 * Adds the standard actions to this editor.
	 */
	@Override
	protected void createActions()
	{
		super.createActions();
		IHandlerService handlerService = (IHandlerService)getConfigurationEditor()
			.getEditorSite().getService(IHandlerService.class);
		/** Resource prefix for the save related actions */
		String prefix = "Configuration.SaveCommit.";
		if ((getEditInput() != null)
			&& getEditInput().hasFilePath())
		{
			prefix = "Configuration.Save.";
		}
		ResourceAction action = new SaveAction(configurationBundle, prefix,
			this);
		action.setActionDefinitionId(IWorkbenchCommandConstants.FILE_SAVE);
		setAction(ITextEditorActionConstants.SAVE, action);
		action = new GotoEditPathAction(configurationBundle, prefix,
			this);
		action.setActionDefinitionId("com.ralletix.ui.configuration.editor.goto");
		handlerService.activateHandler(action.getActionDefinitionId(),
			new ActionHandler(action));
		registerUpdatableAction(action);
		action = new RollbackAction(configurationBundle, prefix,
			this);
		action.setActionDefinitionId("com.ralletix.ui.configuration.editor.rollback");
		handlerService.activateHandler(action.getActionDefinitionId(),
			new ActionHandler(action));
		registerUpdatableAction(action);
		action = new RunCommandAction(configurationBundle, "Configuration.RunCommand.",
			this);
		action.setActionDefinitionId("com.ralletix.ui.configuration.editor.run-command");
		handlerService.activateHandler(action.getActionDefinitionId(),
			new ActionHandler(action));
		registerUpdatableAction(action);
		action = new CommitHistoryAction(configurationBundle, "Configuration.CommitHistory.",
			this);
		action.setActionDefinitionId("com.ralletix.ui.configuration.editor.commit-history");
		handlerService.activateHandler(action.getActionDefinitionId(),
			new ActionHandler(action));
		registerUpdatableAction(action);
		action = new MoveStatementUpAction(
			configurationBundle, "Configuration.MoveSectionsUp.", this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.moveLineUp");
		action.setText("Move Section up");
		setAction("MoveLineUp", action);
		action = new MoveStatementDownAction(
			configurationBundle, "Configuration.MoveSectionsDown.", this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.moveLineDown");
		action.setText("Move Section down");
		setAction("MoveLineDown", action);
		action = new ConfigurationMoveBeforeAction(configurationBundle, "Configuration.CopySectionsUp.",
			this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.copyLineUp");
		action.setText("Copy Section up");
		setAction("CopyLineUp", action);
		action = new ConfigurationMoveAfterAction(configurationBundle,
			"Configuration.CopySectionsDown.", this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.copyLineDown");
		action.setText("Copy Section down");
		setAction("CopyLineDown", action);
		action = new AddBookmarkAction(configurationBundle,
			"Editor.AddBookmark.",
			this, "com.ralletix.ui.configuration-bookmark", true);
		action.setActionDefinitionId("org.eclipse.ui.edit.addBookmark");
		setAction(IDEActionFactory.BOOKMARK.getId(), action);
		/**
		 * Set up the projection actions
		 */
		new ProjectionActionGroup(this, getSourceViewer(), projectionAnnotationId);
		/**
		 * Context menu compare contributor
		 */
		compareContributor = new CompareContributor();
		compareContributor.setWorkbenchSite(getCurrentSite());
		compareContributor.setEditorInput(this);
		/**
		 * Context menu find contributor
		 */
		findContextMenuHelper = new DeclarationsActionProvider();
		findContextMenuHelper.setGroupId("group.find");
		findContextMenuHelper.setWorkbenchSite(getCurrentSite());
		findContextMenuHelper.registerActions(this);
	}

	/**
	 * Add additional updating to the action management process
	 */
	@Override
	public void setAction(String actionID,
		IAction action)
	{
		super.setAction(actionID, action);
		registerUpdatableAction(action);
	}

	/**
	 * @param action action to dispose & update
	 */
	protected void registerUpdatableAction(IAction action)
	{
		if (action instanceof IDisposable)
		{
			disposables.add((IDisposable)action);
		}
		if (action instanceof RalletixAction)
		{
			synchronized (updatableActions)
			{
				updatableActions.add((RalletixAction)action);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor#editorContextMenuAboutToShow(org
	 * .eclipse.jface.action.IMenuManager)
	 */
	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu)
	{
		super.editorContextMenuAboutToShow(menu);
		/**
		 * No revert
		 */
		for (IContributionItem item : menu.getItems())
		{
			/** Delete this item */
			if (ITextEditorActionConstants.REVERT.equals(item.getId()))
			{
				menu.remove(item);
			}
		}
		ConfigElement currentLocation = getCurrentLocation();
		if (compareContributor != null)
		{
			CompareSide compareInputProviderImpl = new CompareSide(getConfigurationDocumentProvider(),
				getEditInput(), currentLocation);
			compareContributor.setContext(new ActionContext(new StructuredSelection(
				compareInputProviderImpl)));
			compareContributor.fillContextMenu(menu);
		}
		if (findContextMenuHelper != null)
		{
			findContextMenuHelper.setContext(new ActionContext(new StructuredSelection(
				currentLocation)));
			findContextMenuHelper.fillContextMenu(menu);
		}
	}

	@Override
	protected String[] collectContextMenuPreferencePages()
	{
		List<String> newPages = new ArrayList<String>();
		newPages.add(ConfigurationPreferencePage.PAGE_ID);
		newPages.addAll(Arrays.asList(super.collectContextMenuPreferencePages()));
		return newPages.toArray(new String[newPages.size()]);
	}

	@Override
	protected void rulerContextMenuAboutToShow(IMenuManager menu)
	{
		super.rulerContextMenuAboutToShow(menu);
		for (IContributionItem item : menu.getItems())
		{
			/** Delete this item */
			if ("QuickDiff.Toggle" == item.getId())
			{
				menu.remove(item);
			}
		}
	}

	@Override
	public boolean isSaveOnCloseNeeded()
	{
		getSaveables();
		saveable.forceSave = true;
		return super.isSaveOnCloseNeeded();
	}

	/**
	 * Create the {@link Saveable} wrapper when needed or return it
	 * 
	 * @return the array of saveables managed by this editor.
	 */
	public Saveable[] getSaveables()
	{
		if (saveable == null)
		{
			saveable = new ConfigurationSavable(this);
		}
		return new Saveable[] {
			saveable
		};
	}

	@Override
	protected void performSave(boolean overwrite, IProgressMonitor progressMonitor)
	{
		if (hasRouter() && getConfigurationDocument().isOnline()
			&& getConfigurationDocument().hasOfflineChanges())
		{
			this.getSaveables();
			saveable.forceSave = false;
			saveWithDialog(false);
		}
		else
		{
			super.performSave(overwrite, progressMonitor);
			if (hasRouter())
			{
				ChangeRequest offlineSaveRequest = new ChangeRequest(
					"Offline edit mode: Changes saved locally",
					null,
					"These changes will be made available to save to the router when a connection is next available",
					null, null);
				offlineSaveRequest.setHelpContextId("com.ralletix.ui.save_offline");
				handleChange(offlineSaveRequest);
			}
		}
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		return true;
	}

	protected void performSaveAs(IProgressMonitor progressMonitor)
	{
		Shell shell = getSite().getShell();
		EditInput originalInput = getEditInput();
		ConfigurationDocumentProvider nextProvider = getConfigurationDocumentProvider();
		SaveAsDialog dialog = new SaveAsDialog(shell);
		IFile original = originalInput.getRouterFile();
		if (originalInput.hasRouter())
		{
			/**
			 * Default to a file beside the router resource
			 */
			IResource routerResource = originalInput.getRouter().getRouterResource();
			String contentName = com.ralletix.core.FileNames.getBaseName(routerResource
				.getName())
				+ "." + originalInput.getContentType();
			original = routerResource.getParent().getFile(new Path(contentName));
		}
		if (original != null)
		{
			dialog.setOriginalFile(original);
		}
		dialog.create();
		if (dialog.open() == Window.CANCEL)
		{
			if (progressMonitor != null)
			{
				progressMonitor.setCanceled(true);
			}
			return;
		}
		IPath filePath = dialog.getResult();
		if (filePath == null)
		{
			if (progressMonitor != null)
			{
				progressMonitor.setCanceled(true);
			}
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(filePath);
		SubMonitor subMon = SubMonitor.convert(progressMonitor, 2);
		/**
		 * Input available to edit this path
		 */
		String deviceType = originalInput.getDeviceType();
		EditRouterProxy loadRouter = EditRouterProxy
			.findRouterForType(deviceType, subMon.newChild(0));
		EditInput newInput = loadRouter.createInputForPath(file.getLocation(), deviceType);
		if (nextProvider == null)
		{
			return;
		}
		boolean success = false;
		try
		{
			nextProvider.aboutToChange(newInput);
			nextProvider.saveDocument(subMon, newInput,
				nextProvider.getDocument(originalInput), true);
			success = true;
		}
		catch (CoreException x)
		{
			RalletixUi.log(logger, com.ralletix.core.LogLevel.ERROR, x);
			IStatus status = x.getStatus();
			/** No error dialog when the save was cancelled */
			if (status == null
				|| status.getSeverity() != IStatus.CANCEL)
			{
				MessageDialog.openError(shell,
					"Problems During Save As...",
					String.format("Save could not be completed.  %s",
						x.getMessage()));
			}
		}
		finally
		{
			nextProvider.changed(newInput);
			if (success)
			{
				setInput(newInput);
			}
		}
		if (success)
		{
			if (progressMonitor != null)
			{
				progressMonitor.done();
			}
		}
		else
		{
			subMon.setCanceled(true);
		}
	}

	/**
	 * Creates a save dialog
	 * 
	 * @return the save wizard
	 */
	private SaveRoutersWizard createSaveDialog(boolean forceLock)
	{
		ICommonViewerWorkbenchSite site = getCurrentSite();
		SaveRoutersWizard wizardDialog = new SaveRoutersWizard(site, getRouter()
			.getRouterFile());
		wizardDialog.openDialog(getEditorSite().getWorkbenchWindow().getShell(), forceLock);
		return wizardDialog;
	}

	/**
	 * Opens the save dialog
	 * 
	 * @return the dialog result
	 */
	public int saveWithDialog(boolean forceLock)
	{
		if (getEditInput().isOpenInProgress())
		{
			getEditorSite().getActionBars().getStatusLineManager()
				.setMessage("Save unavailable - open still in progress");
			return Window.CANCEL;
		}
		getEditorSite().getActionBars().getStatusLineManager()
			.setMessage(null);
		SaveRoutersWizard createSaveDialog = createSaveDialog(forceLock);
		return createSaveDialog.getWizardDialog().open();
	}

	/**
	 * Opens the rollback dialog
	 * 
	 * @return the dialog result
	 */
	public int saveCopyWithDialog(boolean forceLock)
	{
		ICommonViewerWorkbenchSite site = getCurrentSite();
		RollbackRoutersWizard wizardDialog = new RollbackRoutersWizard(
			site, getRouter().getRouterFile());
		wizardDialog.putRollbackPoint(
			getEditInput().getRouterFile(),
			new com.ralletix.core.Commit(-1));
		wizardDialog.setFiles(java.util.Collections.singletonList(getRouter().getRouterFile()));
		wizardDialog.openDialog(getEditorSite().getWorkbenchWindow().getShell(), forceLock);
		return wizardDialog.getWizardDialog().open();
	}

	/**
	 * Delegated access to this editor
	 * 
	 * @return full access to current editor state
	 */
	protected ICommonViewerWorkbenchSite getCurrentSite()
	{
		return new EditorCommonSite(getEditorSite());
	}

	@Override
	public Object getAdapter(Class required)
	{
		Object adapter = null;
		/** Outline page */
		if (IContentOutlinePage.class.equals(required))
		{
			if (outlinePage == null)
			{
				outlinePage = new ConfigurationOutlinePage(this);
				if (getEditInput() != null)
				{
					outlinePage.setInput(getEditInput());
				}
			}
			adapter = outlinePage;
		}
		else if (IGotoMarker.class.equals(required))
		{
			if (gotoMarkerAdapter == null)
			{
				IGotoMarker base = (IGotoMarker)super.getAdapter(required);
				gotoMarkerAdapter = new MarkerGotoWrapper(this, base);
			}
			adapter = gotoMarkerAdapter;
		}
		else if (ISearchEditorAccess.class.equals(required))
		{
			if (searchEditorAccess == null)
			{
				searchEditorAccess = new SearchEditorAccess(this);
			}
			adapter = searchEditorAccess;
		}
		else if (IShowInSource.class.equals(required))
		{
			ConfigElement currentLocation = getCurrentLocation();
			if (currentLocation != null)
			{
				adapter = new EditorShowInSource(this, currentLocation);
			}
		}
		else
		{
			adapter = super.getAdapter(required);
		}
		return adapter;
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException
	{
		synchronized (inputLock)
		{
			/**
			 * Ensure lightweight inputs are properly switched
			 */
			IPath pendingInputPath = null;
			if (input instanceof org.eclipse.ui.IFileEditorInput)
			{
				/** Editor inputs */
				pendingInputPath = ((org.eclipse.ui.IFileEditorInput)input).getFile()
					.getFullPath();
			}
			if (input instanceof org.eclipse.ui.IPathEditorInput)
			{
				/** Editor inputs */
				pendingInputPath = ((org.eclipse.ui.IPathEditorInput)input).getPath();
			}
			if (pendingInputPath != null)
			{
				input = createEditorInput(pendingInputPath);
			}
			logger.debug("doSetInput - partToFind = {}", pendingPartLocation); //$NON-NLS-1$
			/** Store prior selection if available */
			if (getConfigurationDocument() != null)
			{
				ConfigurationDocument oldDocument = getConfigurationDocument();
				ISelection selection = getSelectionProvider().getSelection();
				/**
				 * Capture selection if available for replacement on edit.
				 */
				if ((selection != null) && (selection instanceof ITextSelection))
				{
					ITextSelection textSelection = (ITextSelection)selection;
					int startOffset = textSelection.getOffset();
					int length = textSelection.getLength();
					/**
					 * Selection start
					 */
					OffsetPosition oldStartPosition = new OffsetPosition(
						oldDocument, startOffset);
					selectionStartReference = oldDocument.getDocumentModel().createReference(
						oldStartPosition, com.ralletix.core.ConfigElement.class, false);
					/**
					 * Selection end
					 */
					OffsetPosition oldEndPosition = new OffsetPosition(
						oldDocument, startOffset + length);
					selectionEndReference = oldDocument.getDocumentModel().createReference(
						oldEndPosition, com.ralletix.core.ConfigElement.class, true);
				}
				if (getSourceViewer() != null)
				{
					int startOffset = getSourceViewer().getTopIndexStartOffset();
					/**
					 * Top of the visible area
					 */
					OffsetPosition oldStartPosition = new OffsetPosition(
						oldDocument, startOffset);
					topRegionReference = oldDocument.getDocumentModel().createReference(
						oldStartPosition, com.ralletix.core.ConfigElement.class, false);
				}
				getConfigurationDocument().getDocumentModel().removeListener(documentListener);
			}
			if (input != getEditInput())
			{
				detachInput();
				if (input instanceof EditInput)
				{
					((EditInput)input).setProgressSource(getNavigationState());
					((EditInput)input).addPropertyChangeListener(inputPropertyListener);
				}
			}
			super.doSetInput(input);
			if (outlinePage != null)
			{
				/**
				 * Always notify of the input matching this editor if available
				 */
				outlinePage.setInput(input);
			}
			if (input instanceof EditInput)
			{
				EditInput newInput = (EditInput)input;
				if (newInput.getRouterFile() != null)
				{
					logger.setMarker(MarkerUtil.fileMarker(newInput.getRouterFile()));
					try
					{
						ConfigEditorRegistry.getInstance().register(
							newInput.getRouterFile(), getConfigurationEditor());
					}
					catch (Exception e)
					{
						logger.warn("Failed to locate underlying workspace file for router", e);
					}
				}
				else
				{
					logger.setMarker(null);
				}
				/** Enable out-of-date actions if needed */
				refreshActionStates();
				updatePartName();
				if (viewerConfiguration != null)
				{
					viewerConfiguration.setConfigName(newInput.getConfigName());
					viewerConfiguration.setConfigModel(getRouter());
				}
				registerCompareMenu();
				if (getConfigurationDocument() != null)
				{
					getConfigurationDocument().getDocumentModel().addListener(documentListener);
					handleOfflineEdits();
					if ((topRegionReference != null) || (pendingPartLocation != null)
						|| (selectionStartReference != null) || (pendingPartOperation != null)
						|| (pendingMarker != null))
					{
						getSite().getShell().getDisplay()
							.asyncExec(new EditorInitTask(this));
					}
					refreshProjection(false);
				}
			}
			else
			{
				/** Clear non-workspace input */
				logger.setMarker(null);
			}
		}
	}

	/** Enable/disable connection-sensitive actions */
	final void refreshActionStates()
	{
		logger.info("checkConnectionSensitiveActions()"); //$NON-NLS-1$
		synchronized (updatableActions)
		{
			/**
			 * Update all actions on open to current state
			 */
			for (RalletixAction action : updatableActions)
			{
				if (action instanceof IUpdate)
				{
					((IUpdate)action).update();
				}
				else
				{
					action.setEnabled(action.isEnabled());
				}
			}
		}
	}

	/**
	 * Offer pending offline edits to the user after the input has loaded
	 */
	private void handleOfflineEdits()
	{
		ConfigurationSource configurationHolder = getEditInput().getSession();
		if (configurationHolder.hasPendingEdits())
		{
			if (configurationHolder.isQuestionWaiting())
			{
				IPreferenceStore preferenceStore = RalletixUi.getDefault()
					.getPreferenceStore();
				if (configurationHolder.hasConflict())
				{
					Boolean response = OfflineEditDecision.askQuestion(
						OfflineEditDecision.EDITED_OFFLINE_CONFLICT, getConfigurationEditor(),
						preferenceStore);
					if (Boolean.TRUE.equals(response))
					{
						CompareSide localSource = new CompareSide(
							getConfigurationDocumentProvider(), getEditInput());
						EditInput sourceInput = getEditInput().load(
							configurationHolder.getRemoteSource());
						CompareSide remoteSource = new CompareSide(
							getConfigurationDocumentProvider(), sourceInput);
						RalletixCompareInput compareInput = getEditInput().diff(
							localSource, remoteSource);
						CompareUI.openCompareEditorOnPage(compareInput,
							getEditorSite().getPage());
					}
				}
				else
				{
					OfflineEditDecision decision = OfflineEditDecision.EDITED_OFFLINE_NO_CONFLICT;
					Boolean response = OfflineEditDecision.askQuestion(decision,
						getConfigurationEditor(), preferenceStore);
					if (Boolean.TRUE.equals(response))
					{
						getConfigurationDocument().set(configurationHolder.getLocalSource());
						ChangeRequest offlineSaveRequest = new ChangeRequest(
							"Showing changes saved while offline",
							null,
							"Local changes have been found that have not been saved to the router\nThis are changes that were made while in offline edit mode",
							decision.name(), null);
						offlineSaveRequest.setHelpContextId("com.ralletix.ui.saved_offline_configuration_shown");
						handleChange(offlineSaveRequest);
					}
				}
			}
			else
			{
				logger.warn("configurationHolder.isQuestionWaiting(): no offline edits found"); //$NON-NLS-1$
			}
			configurationHolder.setQuestionWaiting(false);
		}
	}

	public String getTitleToolTip()
	{
		return toolTip;
	}

	@Override
	protected void setTitleToolTip(String toolTip)
	{
		this.toolTip = toolTip;
		super.setTitleToolTip(toolTip);
	}

	/**
	 * Update the part name and title image from the editor input
	 */
	private void updatePartName()
	{
		if (getEditInput() == null)
		{
			return;
		}
		setPartName(getEditInput().getName());
		final Image oldImage = titleImage;
		/**
		 * Use the input's image if it has one
		 */
		if (getEditInput().getImageDescriptor() != null)
		{
			titleImage = getEditInput().getImageDescriptor().createImage();
		}
		else
		{
			titleImage = null;
		}
		updateTitleImageAndToolTip();
		if (oldImage != null)
		{
			oldImage.dispose();
		}
	}

	/**
	 * Update the names and images to include decorations
	 */
	final void updateTitleImageAndToolTip()
	{
		if (titleImage != null)
		{
			setTitleImage(decoratorManager.decorateImage(titleImage, getConfigurationDocument()));
		}
		if (getEditInput() != null)
		{
			setTitleToolTip(decoratorManager.decorateText(
				getEditInput().getToolTipText(), getConfigurationDocument()));
		}
	}

	/**
	 * Enable compare menu
	 */
	final void addMenuContribution()
	{
		if (menuContributionFactory != null
			&& menuService != null)
		{
			menuService.addContributionFactory(menuContributionFactory);
		}
	}

	/**
	 * Disable compare menu
	 */
	final void removeMenuContribution()
	{
		if (menuContributionFactory != null)
		{
			if (menuService != null)
			{
				menuService.removeContributionFactory(menuContributionFactory);
			}
			menuContributionFactory.dispose();
		}
	}

	/**
	 * Set up the compare menu contribution
	 */
	final void registerCompareMenu()
	{
		synchronized (menuLock)
		{
			if (menuService == null)
			{
				menuService = (IMenuService)getConfigurationEditor().getEditorSite()
					.getService(IMenuService.class);
			}
			else
			{
				removeMenuContribution();
				menuContributionFactory = null;
			}
			CompareSide inputProvider = new CompareSide(getConfigurationDocumentProvider(),
				getEditInput());
			menuContributionFactory = new EditorContributionFactory(
				inputProvider, getEditorSite(),
				"menu:com.ralletix.ui.configuration.compare-to",
				"com.ralletix.ui");
			if (getSite().getPage().getActivePart() == getConfigurationEditor())
			{
				addMenuContribution();
			}
			getSite().getPage().addPartListener(partListener);
		}
	}

	protected ConfigElement getCurrentLocation()
	{
		int offset = 0;
		ISelection selection = getSelectionProvider().getSelection();
		if ((selection != null) && (selection instanceof ITextSelection))
		{
			ITextSelection textSelection = (ITextSelection)selection;
			offset = textSelection.getOffset();
		}
		ConfigElement element = null;
		if (getConfigurationDocument() != null)
		{
			try
			{
				element = getConfigurationDocument().getDocumentModel().getPartAt(new OffsetPosition(getConfigurationDocument(), offset));
			}
			catch (com.ralletix.core.ConfigurationException e)
			{
				element = getConfigurationDocument().getDocumentModel();
			}
		}
		return element;
	}

	public void setPartLocation(com.ralletix.core.ConfigurationTarget partLocation)
	{
		this.partLocation = partLocation;
	}

	/**
	 * Select the given target in the editor, or keep it pending until a document is available
	 */
	@Override
	public boolean acceptsNode(com.ralletix.core.ConfigurationTarget target)
	{
		boolean result = false;
		synchronized (inputLock)
		{
			logger.info("selectPart - partLocation = {}", target); //$NON-NLS-1$
			ConfigurationModel routerContext;
			/** Clear status and check if edit available */
			if ((routerContext = getCurrentRouterContext()) != null)
			{
				ConfigElement element = null;
				boolean forceSelection = true;
				if ((target instanceof ConfigElement) && (((ConfigElement)target)
					.getDocumentModel() == routerContext))
				{
					/** Select directly */
					element = (ConfigElement)target;
					result = true;
				}
				else
				{
					try
					{
						element = target.resolve(routerContext);
						result = true;
					}
					catch (com.ralletix.core.ConfigurationException ex)
					{
						logger.info(ex.getLocalizedMessage());
						element = ex.getElement();
						/**
						 * Display error
						 */
						getEditorSite().getActionBars().getStatusLineManager()
							.setMessage(ex.getShortMessage());
						/**
						 * Select the closest element without forced selection
						 */
						forceSelection = false;
					}
				}
				com.ralletix.core.ConfigurationAction action = element;
				if (element != null)
				{
					action = target.actionFor(element);
					/**
					 * Treat placeholder elements, and the whole configuration (a router offered by
					 * its plain open), as not found
					 */
					if ((action == element) && (element.isPlaceholder() || element.isRoot()))
					{
						action = null;
					}
				}
				/** Set the cursor at the relevant line or select text */
				if (action != null)
				{
					ConfigurationDocument declarationResource = (ConfigurationDocument)getConfigurationDocumentProvider()
						.getDocument(getEditInput());
					IRegion offsetRegion = null;
					/** Select the section according to the user's option */
					if (element.isSection()
						&& (action == element))
					{
						if ((partLocation == null)
							|| !(target.describe().equals(partLocation.describe())))
						{
							Point selectedRange = getSourceViewer().getSelectedRange();
							Region region = new Region(selectedRange.x, selectedRange.y);
							IPreferenceStore preferenceStore = RalletixUi.getDefault()
								.getPreferenceStore();
							SectionSelectMode sectionMode = SectionSelectMode
								.valueOf(preferenceStore
									.getString("SelectSection"));
							offsetRegion = sectionMode.regionToSelect(
								(com.ralletix.core.ConfigSection)element, declarationResource, region);
						}
						else
						{
							setPartLocation((com.ralletix.core.ConfigurationTarget)null);
							/**
							 * Selection skipped for this location
							 */
							return result;
						}
					}
					else
					{
						offsetRegion = declarationResource.regionOf(action);
					}
					if (offsetRegion != null)
					{
						if (forceSelection)
						{
							selectRegion(offsetRegion);
						}
						else
						{
							selectAndReveal(offsetRegion.getOffset(), 0);
							notifyRouterEditor();
						}
					}
				}
				this.pendingPartLocation = null;
				setPartLocation((com.ralletix.core.ConfigurationTarget)null);
			}
			else
			{
				this.pendingPartLocation = target;
			}
			return result;
		}
	}

	/**
	 * Highlight the range of a part in the vertical ruler, without moving the cursor
	 * 
	 * @param part the part to highlight
	 */
	public void highlightPart(ConfigElement part)
	{
		IRegion region = getConfigurationDocument().regionOf(part);
		setHighlightRange(region.getOffset(), region.getLength(), false);
	}

	/**
	 * Select/reveal text range in current view and notify route editor
	 * 
	 * @param offsetRegion non-null offset region
	 */
	private void selectRegion(IRegion offsetRegion)
	{
		selectAndReveal(offsetRegion.getOffset(), offsetRegion.getLength());
		notifyRouterEditor();
	}

	@Override
	public void runOperation(
		EditorOperation operation,
		IProgressMonitor progressMonitor)
	{
		synchronized (inputLock)
		{
			logger.info("selectPart - partLocation = {}", operation); //$NON-NLS-1$
			/** Check if edit available */
			ConfigurationDocument currentEdit;
			if ((currentEdit = getConfigurationDocument()) != null)
			{
				final int startOffset = getActiveTextViewer().getTopIndexStartOffset();
				OffsetPosition oldStartPosition = new OffsetPosition(currentEdit, startOffset);
				com.ralletix.core.InsertResult<com.ralletix.core.ConfigElement> viewerTopReference = currentEdit.getDocumentModel()
					.createReference(oldStartPosition, com.ralletix.core.ConfigElement.class, false);
				com.ralletix.core.ConfigurationAction newSelection = null;
				try
				{
					newSelection = operation.execute(
						currentEdit,
						this,
						progressMonitor != null ? progressMonitor : getProgressMonitor(),
						viewerTopReference);
				}
				finally
				{
					getProgressMonitor().done();
				}
				if (!operation.needsConfirmation())
				{
					revealRegion(viewerTopReference);
				}
				if (newSelection != null)
				{
					/**
					 * Select the result once the display is free
					 */
					EditorSelectTask newPush = new EditorSelectTask(this, newSelection);
					getSite().getShell().getDisplay()
						.asyncExec(newPush);
				}
				this.pendingPartOperation = null;
			}
			else
			{
				if (this.pendingPartOperation != null)
				{
					throw new IllegalStateException(
						"Can only queue a single operation"); //$NON-NLS-1$
				}
				this.pendingPartOperation = operation;
			}
		}
	}

	@Override
	public void showStatus(String message)
	{
		if (getConfigurationEditor() != null)
		{
			getConfigurationEditor().showStatus(message);
		}
		else
		{
			throw new IllegalStateException(String.format(
				"No parent editor found - attempt to run command for offline editor? - %s", message)); //$NON-NLS-1$
		}
	}

	/**
	 * Reveal the text region indicated by the insert result if available
	 * 
	 * @param viewerTopReference non-null reference for a new viewer's top index
	 */
	protected void revealRegion(
		com.ralletix.core.InsertResult<com.ralletix.core.ConfigElement> viewerTopReference)
	{
		updateReference(viewerTopReference, false);
		ConfigurationDocument resource = getConfigurationDocument();
		if ((viewerTopReference.getElement() != null)
			&& (resource != null))
		{
			try
			{
				final int scrollIndex = resource.getInsertOffset(viewerTopReference);
				getSourceViewer().setTopIndex(resource.getLineOfOffset(scrollIndex));
			}
			catch (BadLocationException e)
			{
				logger.warn("Failed to reposition document after replacement", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reselect regions from replaced reference input
	 * 
	 * @param startReference start marker
	 * @param endReference end marker
	 */
	protected void restoreSelection(
		com.ralletix.core.InsertResult<? extends com.ralletix.core.ConfigElement> startReference,
		com.ralletix.core.InsertResult<? extends com.ralletix.core.ConfigElement> endReference)
	{
		updateReference(startReference, true);
		updateReference(endReference, false);
		ConfigurationDocument resource = getConfigurationDocument();
		if ((startReference.getElement() != null)
			&& (resource != null))
		{
			try
			{
				/** Set selection */
				final int startOffset = resource.getInsertOffset(startReference);
				int selectionLength = 0;
				if (endReference.getElement() != null)
				{
					try
					{
						selectionLength = resource.getInsertOffset(endReference) - startOffset;
					}
					catch (BadLocationException e)
					{
						logger.debug("Failed to reselect end of selection", e); //$NON-NLS-1$
					}
				}
				selectAndReveal(startOffset, selectionLength);
			}
			catch (BadLocationException e)
			{
				logger.warn(
					"Failed to replace selection range in document after replacement", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Update location associated with a position for a new document
	 * 
	 * @param viewerTopReference non-null reference
	 * @param referenceIsStart whether to fall back to the element's identifier when the element
	 *        cannot be resolved
	 */
	private void updateReference(
		com.ralletix.core.InsertResult<? extends com.ralletix.core.ConfigElement> viewerTopReference,
		boolean referenceIsStart)
	{
		ConfigElement viewerTopElement = viewerTopReference.getElement();
		ConfigElement newTopPath = null;
		if (viewerTopElement != null)
		{
			try
			{
				/**
				 * Resolve the element in the current model
				 */
				newTopPath = viewerTopElement.resolve(getCurrentRouterContext());
			}
			catch (com.ralletix.core.ConfigurationException e)
			{
				com.ralletix.core.LogUtil.logDebug(logger, e);
				/**
				 * Try using only prior identifier if available
				 */
				if (referenceIsStart)
				{
					try
					{
						String configurationIdentifier = viewerTopElement.getIdentifier();
						newTopPath = getCurrentRouterContext().findElement(
							configurationIdentifier, true);
						viewerTopReference.addOption(ConfigurationOption.OVERLAP);
						viewerTopReference.addOption(LocationFactory.FALLBACK_LOCATION);
					}
					catch (com.ralletix.core.ConfigurationException e1)
					{
						/**
						 * Element not available in the current model
						 */
					}
				}
			}
		}
		viewerTopReference.setElement(newTopPath);
	}

	/**
	 * Refresh folding after a preference change
	 */
	public void onPreferencesChanged()
	{
		refreshProjection(true);
	}

	/**
	 * Collect new folding annotations when folding is enabled
	 * 
	 * @param reload - <code>true</code> to clear the model's projection annotations first
	 */
	private void refreshProjection(boolean reload)
	{
		if ((getProjectionViewer() != null)
			&& (getConfigurationDocument() != null)
			&& (getConfigurationDocument().getDocumentModel() != null))
		{
			ConfigurationModel configModel = getConfigurationDocument()
				.getDocumentModel();
			if (reload)
			{
				clearProjectionState(configModel);
			}
			replaceFoldingAnnotations(configModel, true);
		}
	}

	/**
	 * Remove this editor's projection annotations from the model
	 * 
	 * @param configModel
	 */
	private void clearProjectionState(ConfigurationModel configModel)
	{
		((AnnotatedSection)configModel).removeAnnotations(projectionAnnotationId);
	}

	/**
	 * Collect the folding annotations on the given element tree and add them to the annotation
	 * model.
	 * 
	 * @param element An element on the tree to have annotations collected
	 * @param replace whether to remove all annotations from the model or only the previously
	 *        collected ones
	 */
	private void replaceFoldingAnnotations(
		ConfigElement element,
		boolean replace)
	{
		if (((element.isSection()))
			&& (getProjectionViewer() != null)
			&& (getProjectionViewer().getProjectionAnnotationModel() != null))
		{
			FoldingAnnotator collector = new FoldingAnnotator(this, getConfigurationDocument());
			try
			{
				element.visit(com.ralletix.core.ConfigSection.class, collector,
					true);
			}
			catch (StopVisitingException e)
			{
				throw new IllegalStateException(
					"Visitor doesn't use stop", e); //$NON-NLS-1$
			}
			Annotation[] affectedAnnotations = null;
			synchronized (projectionAnnotations)
			{
				if (replace)
				{
					getProjectionViewer().getProjectionAnnotationModel().removeAllAnnotations();
				}
				else
				{
					affectedAnnotations = projectionAnnotations
						.toArray(new Annotation[projectionAnnotations.size()]);
				}
				projectionAnnotations.clear();
			}
			getProjectionViewer().getProjectionAnnotationModel().replaceAnnotations(
				affectedAnnotations, collector.annotationPositions);
		}
	}

	/**
	 * Collect the folding annotations on the given element tree into the set of created
	 * annotations.
	 * 
	 * @param element An element on the tree to have annotations collected
	 */
	private void collectFoldingAnnotations(ConfigElement element)
	{
		if ((element.isSection()))
		{
			FoldingCollector collector = new FoldingCollector(this);
			try
			{
				element.visit(com.ralletix.core.ConfigSection.class, collector,
					true);
			}
			catch (StopVisitingException e)
			{
				throw new IllegalStateException(
					"Visitor doesn't use stop", e); //$NON-NLS-1$
			}
			synchronized (projectionAnnotations)
			{
				projectionAnnotations.addAll(collector.getAnnotations());
			}
		}
	}

	@Override
	public List<Notification> getProblems()
	{
		return contextMenuActions;
	}

	/**
	 * Add another action to this editor's contextual menu. Should be called before the contextual
	 * menu is generated
	 * 
	 * @param action
	 */
	protected void addContextMenuAction(Notification action)
	{
		contextMenuActions.add(action);
	}

	/**
	 * Add a listener to changes in this document context
	 * 
	 * @param changeListener
	 */
	public void addChangeListener(com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> changeListener)
	{
		changeListeners
			.add(changeListener);
	}

	/**
	 * Remove the given item from the registered listener set. Does nothing if the given item was
	 * not previously registered
	 * 
	 * @param changeListener desired item to remove
	 */
	public void removeChangeListener(com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> changeListener)
	{
		changeListeners.remove(changeListener);
	}

	@Override
	public boolean handleChange(com.ralletix.core.ChangeRequest<com.ralletix.core.CommitConfirmSource> change)
	{
		List<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>> listenerCopy = new ArrayList<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>>(
			changeListeners);
		boolean result = false;
		for (com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> next : listenerCopy)
		{
			result |= next.handleChange(change);
		}
		return result;
	}

	/** Detach from all resources and clean up */
	private void detachInput()
	{
		EditInput oldInput;
		if ((oldInput = getEditInput()) != null)
		{
			if (oldInput.getRouterFile() != null)
			{
				try
				{
					ConfigEditorRegistry.getInstance().unregister(
						oldInput.getRouterFile(), getConfigurationEditor());
				}
				catch (Exception e)
				{
					logger.warn("Failed to locate underlying workspace file for old router", e);
				}
			}
			oldInput.setProgressSource(null);
			oldInput.removePropertyChangeListener(inputPropertyListener);
		}
	}

	@Override
	public void dispose()
	{
		if (outlinePage != null)
		{
			outlinePage.setInput(null);
			outlinePage = null;
		}
		detachInput();
		/** Remove all annotations from the model */
		if (getConfigurationDocument() != null)
		{
			getConfigurationDocument().getDocumentModel().removeListener(documentListener);
			clearProjectionState(getConfigurationDocument().getDocumentModel());
		}
		/** Dispose of title image */
		if (titleImage != null)
		{
			titleImage.dispose();
		}
		decoratorManager.removeListener(labelProviderListener);
		for (IDisposable disposable : disposables)
		{
			disposable.dispose();
		}
		removeMenuContribution();
		menuContributionFactory = null;
		if (compareContributor != null)
		{
			compareContributor.dispose();
			compareContributor = null;
		}
		if (findContextMenuHelper != null)
		{
			findContextMenuHelper.dispose();
			findContextMenuHelper = null;
		}
		((ConfigurationViewerConfiguration)getSourceViewerConfiguration())
			.dispose();
		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		colorRegistry.removeListener(colorRegistryListener);
		RalletixUi.getDefault()
			.getPreferenceStore().removePropertyChangeListener(preferenceListener);
		super.dispose();
	}

	@Override
	public IDocumentProvider getDocumentProvider()
	{
		return getConfigurationDocumentProvider();
	}

	@Override
	public IEditorInput getEditorInput()
	{
		return getEditInput();
	}
}
