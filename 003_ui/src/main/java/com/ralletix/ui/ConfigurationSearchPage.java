/*
 * Provides an abstract Eclipse search dialog page for router configurations: a combo filled from a
 * persisted list of recent searches, whose text, together with the dialog's scope and working-set
 * choice, becomes a request that subclasses turn into a query. The container must be set before
 * the controls are built, because createControl, setVisible and performAction all read from it.
 * createControl loads the recent list and picks a first request to show, but a text selection in
 * the workbench replaces it. setVisible applies that pending request once. performAction validates
 * the request, runs the query and records the request in the recent list. createTextSearchScope
 * maps the dialog's scope choice onto a file search scope.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.internal.ui.SearchDialog;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.App;
import com.ralletix.core.BasicSearchRequest;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.FileStore;
import com.ralletix.core.LocalFileStore;
import com.ralletix.core.RecentList;
import com.ralletix.core.SearchRequest;
import com.ralletix.core.Strings;

/**
 * Search page for router configurations.
 */
abstract public class ConfigurationSearchPage extends DialogPage implements ISearchPage {

    /**
     * Identifier of this search page
     */
    public static final String PAGE_ID = ConfigurationSearchPage.class.getName();
    
    /**
     * Key of the 'search string' field
     */
    public static final String SEARCH_STRING_KEY = "searchString";

    /**
     * Name of the file in which searches are stored
     */
    public static final String SEARCHES_FILE_NAME = "configuration-searches.xml";
    
    /**
     * Persistent storage for the searches
     */
    private final static FileStore storage = new LocalFileStore(App.getInstance().getStorageLocation());
    
    
    /**
     * Current search page container
     */
    ISearchPageContainer container;
    
    /**
     * Combo viewer with the searches
     */
    ComboViewer searchCombo;
    
    /**
     * Recently performed searches
     */
    private RecentList<SearchRequest> recentSearches;
    
    /**
     * Search request applied when the page becomes visible
     */
    private SearchRequest pendingRequest;
    
    /**
     * Cached input of the active editor. See {@link ConfigurationSearchPage#getActiveEditorInput()}
     */
    private IEditorInput editorInput;
    
    /**
     * See {@link DialogPage#DialogPage()}
     */
    public ConfigurationSearchPage() {
        super();
    }
    
    /**
     * See {@link DialogPage#DialogPage(String)}
     * @param title to pass to super constructor
     */
    public ConfigurationSearchPage(final String title) {
        super(title);
    }
    
    /**
     * See {@link DialogPage#DialogPage(String, ImageDescriptor)}
     * @param title to pass to super constructor
     * @param image to pass to super constructor
     */
    public ConfigurationSearchPage(final String title, final ImageDescriptor image) {
        super(title, image);
    }   
    
    /**
     * Loads {@link ConfigurationSearchPage#recentSearches} from the storage
     */
    private void initRecentSearches() {
        final JAXBContext ctx;
        try {
            // The context must know both the list type and the request type so that the stored
            // list and its entries can be read back together.
            ctx = JAXBContext.newInstance(RecentList.class, BasicSearchRequest.class);
        } catch (final JAXBException e) {
            throw new ExceptionInInitializerError(e);
        }
        
        // The limit is read from the plugin's preference store on each load and is applied to the
        // list after loading rather than passed to load.
        final int recentSearchesLimit = RalletixUi.getDefault().
                getPreferenceStore().getInt("RecentSearchesLimit");        

        this.recentSearches = RecentList.load(storage, SEARCHES_FILE_NAME, ctx, "Configuration Searches");        
        this.recentSearches.setCapacity(recentSearchesLimit);
    }
    
    /**
     * Creates the controls of the page
     */    
    @Override
    public void createControl(final Composite parent) {
        // Recent searches are reloaded every time the controls are built, and before the combo is
        // given them as input further down.
        initRecentSearches();
        initializeDialogUnits(parent);

        final Composite result = new Composite(parent, SWT.NONE);
        
        // Two equal-width columns; the label below spans both, and later the combo does too.
        final GridLayout layout = new GridLayout(2, true);
        layout.horizontalSpacing = 10;
        result.setLayout(layout);

        final Label label = new Label(result, SWT.NONE);
        // In SWT, the ampersand makes the following letter the keyboard mnemonic for this label.
        label.setText("Search strin&g (* = any string, ? = any character)");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        this.searchCombo = new ComboViewer(result, SWT.BORDER);
        // The combo's entries come from the recent-search list set as input below, and the label
        // provider turns each request into its display text.
        this.searchCombo.setContentProvider(new ModelContentProvider<>());
        this.searchCombo.setLabelProvider(new SimpleLabelProvider());
        this.searchCombo.setInput(this.recentSearches);
        this.searchCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Binds F1 help for the combo to the page's help context with the search-string key;
        // performAction opens the same topic when validation fails.
        HelpUtil.setHelpAndKey(this.searchCombo.getCombo(), getHelpContextId(), SEARCH_STRING_KEY);
        // Choosing a recent entry pushes its settings back into the page through applySearch.
        // Every text edit re-enables or disables the dialog's action button depending on whether
        // the text is empty.
        this.searchCombo.addSelectionChangedListener(new RecentSearchSelectionListener(this));
        this.searchCombo.getCombo().addModifyListener(new SearchTextModifyListener(this));
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        this.searchCombo.getCombo().setLayoutData(data);
            this.searchCombo.getCombo().setToolTipText(
                    "Enter one or more search words to match in a configuration section.\n" +
                    "E.g. :\n" +
                    "- \"search phrase\"\n" +
                    "- word1 and word2\n" +
                    "- fuzzy~\n" +
                    "- +required\n" +
                    "Press F1 for more advanced search options");

        // The first entry of the recent list becomes the pending request, which setVisible applies
        // once the page is shown; with an empty list nothing is pending.
        if (!this.recentSearches.getItems().isEmpty()) {
            this.pendingRequest = this.recentSearches.getItems().get(0);
        }

        ISelection selection;
        // A non-empty text selection in the workbench takes precedence. Its text goes into the
        // combo, and the pending request is cleared so that setVisible does not overwrite that
        // text.
        if ((selection = this.container.getSelection()) instanceof ITextSelection &&
                !selection.isEmpty()) {
            ITextSelection textSelection = (ITextSelection) selection;

            String text;
            if (Strings.isNotEmpty(text = textSelection.getText())) {
                this.searchCombo.getCombo().setText(text);
                this.pendingRequest = null;
            }
        }

        // Registers the composite as this page's control; getRunnableContext later takes its shell
        // from it.
        setControl(result);
        Dialog.applyDialogFont(result);
    }
    
    /**
     * Loads previous search settings
     * @param request to load settings from
     */
    final void applySearch(final SearchRequest request) {
        // Before createControl has run there is no combo, so only the scope and working sets are
        // applied.
        if (this.searchCombo != null) {
            final Combo combo = this.searchCombo.getCombo();
            // A request with a null search string clears the combo instead of leaving the old
            // text.
            combo.setText(request.getSearchString() != null ? request.getSearchString() : "");
            // Selecting the whole text only when the combo has focus lets the user overwrite a
            // recalled search by typing.
            if (combo.isFocusControl()) {
                combo.setSelection(new Point(0, combo.getText().length()));
            }
        }

        // The scope is stored as a SearchScope constant name, which is how performAction records
        // it; Enum.valueOf throws IllegalArgumentException for a name that is not a constant.
        if (Strings.isNotEmpty(request.getScope())) {
            SearchScope scope = SearchScope.valueOf(request.getScope());
            this.container.setSelectedScope(scope.getSearchContainerScope());
        }

        // A null array leaves the container's working sets unchanged. Names that no longer resolve
        // are dropped: for stored names {"A", "B"} where only A still exists, the container gets a
        // one-element array holding A.
        if (request.getWorkingSetNames() != null) {
            final IWorkingSetManager workingSetMgr = PlatformUI.getWorkbench().getWorkingSetManager();

            final List<IWorkingSet> sets = new ArrayList<IWorkingSet>();
            for (int i = 0; i < request.getWorkingSetNames().length; i++) {
                IWorkingSet ws = workingSetMgr.getWorkingSet(request.getWorkingSetNames()[i]);
                if (ws != null) {
                    sets.add(ws);
                }
            }

            this.container.setSelectedWorkingSets(sets.toArray(new IWorkingSet[sets.size()]));
        }
    }
    
    private void applySelectedText() {
        final ISelection selection;
        if ((selection = this.container.getSelection()) instanceof ITextSelection &&
                !selection.isEmpty()) {
            final ITextSelection textSelection = (ITextSelection) selection;

            String text;
            if (Strings.isNotEmpty(text = textSelection.getText())) {
                this.searchCombo.getCombo().setText(text);
                this.pendingRequest = null;
            }
        }
    }
    
    /**
     * Checks whether a search string was entered
     * @return true if there is text, false otherwise
     */
    private boolean hasText() {
        return Strings.isNotEmpty(this.searchCombo.getCombo().getText());
    }
    
    /**
     * Validates the entered search and starts it
     * @return <code>true</code> if the search was started
     */
    public boolean performAction() {
        // The result view is brought up before validation, so it is shown even when the request is
        // rejected below.
        NewSearchUI.activateSearchResultView();

        final String searchString = this.searchCombo.getCombo().getText();
        // The container's integer scope is stored as the enum name, the same form that applySearch
        // converts back.
        final String scope = SearchScope.forSearchContainerScope(this.container.getSelectedScope()).name();

        final IWorkingSet[] selectedWorkingSets = this.container.getSelectedWorkingSets();
        // Stays null when the container reports no working sets, and createRequest receives it as
        // null.
        String[] workingSetNames = null;
        if (selectedWorkingSets != null) {
            workingSetNames = new String[selectedWorkingSets.length];
            for (int i = 0; i < selectedWorkingSets.length; i++) {
                workingSetNames[i] = selectedWorkingSets[i].getName();
            }
        }

        final SearchRequest request = createRequest(searchString, scope, workingSetNames);

        // On a validation failure, the help topic is built as context id plus "_" plus key, for
        // example "com.ralletix.ui.part_search_page_searchString". After the message box, false is
        // returned so that no query runs and nothing is added to the recent list.
        try {
            request.validate();
        } catch (final ConfigurationException e) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextId() + "_" + SEARCH_STRING_KEY);
            final MessageBox message = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
            message.setText("Configuration Search");
            message.setMessage(e.getLocalizedMessage());
            message.open();
            return false;
        }
           
        final TextSearchQuery job = createSearchQuery(request);
        // Queries that cannot run in the background run in the foreground inside the runnable
        // context from getRunnableContext.
        if (job.canRunInBackground()) {
            NewSearchUI.runQueryInBackground(job);
        } else {
            NewSearchUI.runQueryInForeground(getRunnableContext(), job);
        }
        // The request is recorded only after the query has been handed off, so rejected requests
        // never reach the recent list.
        this.recentSearches.add(request);
        return true;
    }

    /**
     * Constructs proper search request object depending on wizard page that is displaying
     * @param searchString searchString part from the wizard page
     * @param scope scope of a search
     * @param workingSetNames names of the selected working sets, or <code>null</code>
     * @return search request object
     */
    abstract protected SearchRequest createRequest(final String searchString, final String scope,
            final String[] workingSetNames);
    
    /**
     * Constructs proper search query depending on wizard page that is displaying 
     * @param request to make a query from
     * @return search query instance
     */
    abstract protected TextSearchQuery createSearchQuery(final SearchRequest request);
    
    /**
     * Context for running a query in the foreground
     * @return runnable context
     */
    protected IRunnableContext getRunnableContext() {
        IRunnableContext context;
        // When the container supplies no runnable context, a progress dialog on the page's own
        // shell is used instead; this needs createControl to have run.
        if ((context = this.container.getRunnableContext()) == null) {
            context = new ProgressMonitorDialog(getControl().getShell());
        }
        return context;
    }
    
    /**
     * Simple getter for search page container
     * See {@link ConfigurationSearchPage#container}
     * @return current search page container
     */
    private ISearchPageContainer getContainer() {
        return this.container;
    }

    /**
     * {@link ISearchPage#setContainer(ISearchPageContainer)}
     * @param container to set
     */
    public void setContainer(final ISearchPageContainer container) {
        // Every other method that uses the container relies on this being called first.
        this.container = container;
    }

    /**
     * Sets the page visibility. When made visible, a pending request is applied and the search combo
     * is focused. The container is told whether the active editor can provide the scope selection.
     * @param visible <code>true</code> to set page as visible, <code>false</code> otherwise 
     */
    @Override
    public void setVisible(final boolean visible) {
        // Nothing happens before the controls exist. The finally clears the pending request even
        // when applySearch throws, for example on an unknown scope name, so a bad stored request
        // is tried only once.
        if (visible && this.searchCombo != null) {
            if (this.pendingRequest != null) {
                try {
                    applySearch(this.pendingRequest);
                } finally {
                    this.pendingRequest = null;
                }
            }

            this.searchCombo.getControl().setFocus();
        }
        
        // Runs whether the page is being shown or hidden. It tells the container whether a
        // selection-based scope can come from the active editor, which is the case only when its
        // input adapts to IResource.
        final IEditorInput input = getActiveEditorInput();
        this.container.setActiveEditorCanProvideScopeSelection(input != null && input.getAdapter(IResource.class) != null);
        
        super.setVisible(visible);
    }
    
    /**
     * Returns the input of the active editor, cached on first use
     * See {@link ConfigurationSearchPage#editorInput}
     * @return <code>editorInput</code>
     */
    private IEditorInput getActiveEditorInput() {
        // Only a non-null input is cached; while no editor input is found, the dialog is asked
        // again on each call. The container is treated as a SearchDialog to reach its active
        // editor.
        if (this.editorInput == null) {
            final IEditorPart editor = ((SearchDialog) this.container).getActiveEditor();
            if (editor != null) {
                this.editorInput = editor.getEditorInput();
            }
        }
        return this.editorInput;
    }
    
    /**
     * Depending on page container selected scope and active editor input
     * sets the proper search scope.
     * @return {@link FileTextSearchScope} object for current search page configuration
     */
    public FileTextSearchScope createTextSearchScope() {
        // Each container scope constant maps to a FileTextSearchScope. The null file-name patterns
        // match all files, and false excludes derived resources.
        switch (this.container.getSelectedScope()) {
        case ISearchPageContainer.WORKSPACE_SCOPE:
            return FileTextSearchScope.newWorkspaceScope(null /*all*/, false);
        case ISearchPageContainer.SELECTION_SCOPE:
            // A set keeps a resource once even if it is reached twice, for example when selected
            // directly and also through a selected working set.
            Set<IResource> selectedResources = new HashSet<IResource>();
            final ISelection selection;
            if ((selection = this.container.getSelection()) instanceof IStructuredSelection &&
                    !selection.isEmpty()) {
                final IStructuredSelection structuredSelection = (IStructuredSelection) selection;

                for (Object next : structuredSelection) {
                    if (next instanceof IWorkingSet) {
                        IWorkingSet workingSet = (IWorkingSet) next;
                        // An empty aggregate working set stands for everything, so the whole
                        // selection gives way to a workspace scope.
                        if (workingSet.isAggregateWorkingSet() && workingSet.isEmpty()) {
                            // empty means working set of everything
                            return FileTextSearchScope.newWorkspaceScope(null /*all*/, false);
                        }
                        IAdaptable[] elements = workingSet.getElements();
                        for (int i = 0; i < elements.length; i++) {
                            IAdaptable selectedElement = elements[i];

                            IResource resource;
                            // Only elements that adapt to an accessible resource are kept; closed
                            // or missing resources are skipped.
                            if ((resource = (IResource) selectedElement.
                                    getAdapter(IResource.class)) != null && resource.isAccessible()) {
                                selectedResources.add(resource);
                            }
                        }
                        // A working set's own elements have been handled, so the generic adaptable
                        // check below is skipped for it.
                        continue;
                    }
                    IResource resource;
                    if (next instanceof IAdaptable
                            && (resource = (IResource) ((IAdaptable) next).getAdapter(IResource.class)) != null
                            && resource.isAccessible()) {
                        selectedResources.add(resource);
                    }
                }
            } else if (getActiveEditorInput() != null) {
                selectedResources.add((IResource) getActiveEditorInput().getAdapter(IResource.class));
            }
            // With no resources collected, the scope has no roots.
            return FileTextSearchScope.newSearchScope(
                    selectedResources.toArray(new IResource[selectedResources.size()]), (String[]) null /*all*/, false);
        case ISearchPageContainer.WORKING_SET_SCOPE:
            // Uses the working sets chosen in the dialog directly, with all file names and no
            // derived resources.
            return FileTextSearchScope.newSearchScope(this.container.getSelectedWorkingSets(), null /*all*/, false);
        case ISearchPageContainer.SELECTED_PROJECTS_SCOPE:
            // Selected projects are turned into project roots; a null name list falls back to the
            // whole workspace.
            return buildProjectScope();
        }
        // Any other scope value also falls back to the whole workspace.
        return FileTextSearchScope.newWorkspaceScope(null /*all*/, false);
    }
    
    private FileTextSearchScope buildSelectionScope() {
        Set<IResource> selectedResources = new HashSet<IResource>();
        final ISelection selection;
        if ((selection = this.container.getSelection()) instanceof IStructuredSelection &&
                !selection.isEmpty()) {
            final IStructuredSelection structuredSelection = (IStructuredSelection) selection;

            for (Object next : structuredSelection) {
                if (next instanceof IWorkingSet) {
                    IWorkingSet workingSet = (IWorkingSet) next;
                    if (workingSet.isAggregateWorkingSet() && workingSet.isEmpty()) {
                        // empty means working set of everything
                        return FileTextSearchScope.newWorkspaceScope(null /*all*/, false);
                    }
                    IAdaptable[] elements = workingSet.getElements();
                    for (int i = 0; i < elements.length; i++) {
                        IAdaptable selectedElement = elements[i];

                        IResource resource;
                        if ((resource = (IResource) selectedElement.
                                getAdapter(IResource.class)) != null && resource.isAccessible()) {
                            selectedResources.add(resource);
                        }
                    }
                    continue;
                }
                IResource resource;
                if (next instanceof IAdaptable
                        && (resource = (IResource) ((IAdaptable) next).getAdapter(IResource.class)) != null
                        && resource.isAccessible()) {
                    selectedResources.add(resource);
                }
            }
        } else if (getActiveEditorInput() != null) {
            selectedResources.add((IResource) getActiveEditorInput().getAdapter(IResource.class));
        }
        return FileTextSearchScope.newSearchScope(
                selectedResources.toArray(new IResource[selectedResources.size()]), (String[]) null /*all*/, false);
    }
    
    private FileTextSearchScope buildProjectScope() {
        // A null list from the container means no projects are selected, and the whole workspace
        // is searched.
        String[] selectedProjectNames = this.container.getSelectedProjectNames();
        if (selectedProjectNames == null) {
            return FileTextSearchScope.newWorkspaceScope(null /*all*/, false);
        }
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        IResource[] resources = new IResource[selectedProjectNames.length];
        for (int i = 0; i < resources.length; i++) {
            // IWorkspaceRoot.getProject returns a handle for each name, whether or not such a
            // project exists.
            resources[i] = root.getProject(selectedProjectNames[i]);
        }
        return FileTextSearchScope.newSearchScope(resources, (String[]) null /*all*/, false);
    }
    
    private String[] getSelectedWorkingSetNames() {
        IWorkingSet[] workingSets;
        if ((workingSets = this.container.getSelectedWorkingSets()) != null) {
            String[] result = new String[workingSets.length];
            for (int i = 0; i < workingSets.length; i++) {
                result[i] = workingSets[i].getName();
            }
            return result;
        }
        return null;
    }
    
    protected String getHelpContextId() {
        // The help context for F1 on the combo and for the help shown on validation errors;
        // subclasses may return their own id.
        return "com.ralletix.ui.part_search_page";
    }
}
