/*
 * Search results page that shows matches either as a tree or as a flat table, with the table
 * sortable by router or by edit path. The chosen comparator is kept in a field and installed
 * whenever the table viewer is configured. It is also saved in the page settings under its simple
 * class name and read back in restoreState. The layout and sorting actions sit in the toolbar, and
 * their checked state is recomputed after every layout or sort change. Context menus are filled by
 * three action providers that share one site built in init, plus a lazily built property dialog
 * action. createActions must run before createControl and fillToolbar, which dereference the
 * actions.
 */
package com.ralletix.ui;

import java.util.Comparator;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.internal.ui.SearchPluginImages;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.IPageSite;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.MatchPoint;
import com.ralletix.core.ElementComparator;
import com.ralletix.core.MatchComparer;
import com.ralletix.core.TextRange;

/**
 * Search results page with tree and sortable flat layouts
 */
@SuppressWarnings("restriction")
public abstract class AbstractResultsPage
extends BaseSearchViewPage
{
    /** The identifier of the context-sensitive help context id for table widget */
    public final static String RESULTS_TABLE_ID = "resultsTable";
    /** View options section */
    private final static String SORTING_GROUP_ID = "com.ralletix.sorting";
    /** View options sort group identifier */
    protected final static String SORTING_PART_ID = SORTING_GROUP_ID + ".part";
    /** Persisted sorting option */
    protected static final String SORTING_SETTINGS_KEY = "com.ralletix.search.parts.sorting";
    /** Compares two matches by edit path */
    static final MatchComparer MATCH_COMPARER = new MatchComparer();
    /** Content provider of the current layout */
    private SearchResultContentProvider contentProvider;
    /** Label provider for the tree layout */
    private final MatchTreeLabelProvider treeLabelProvider = new MatchTreeLabelProvider();
    /** Label provider for the table layout */
    private final MatchLabelProvider tableLabelProvider = new MatchLabelProvider();
    /** Compares configuration elements */
    private final Comparator<ConfigElement> elementComparator = new ElementComparator();
    /** Default sorting, by router */
    private final ViewerComparator routerComparator = new RouterComparator(this);
    /** Alternate sorting, by edit path */
    private final ViewerComparator editPathComparator = new EditPathComparator(this);
    /** Current comparator */
    private ViewerComparator currentComparator = routerComparator;
    /** Contributes context menu actions */
    private RouterActionProvider firstActionGroup = new RouterActionProvider();
    /** Contributes context menu actions */
    private DeclarationsActionProvider secondActionGroup = new DeclarationsActionProvider();
    /** Contributes context menu actions */
    private CompareContributor thirdActionGroup = new CompareContributor();
    /** Shows the properties of the selection */
    private PropertyDialogAction propertyDialogAction;
    /** Switches to tree layout */
    private SetLayoutAction showAsTreeAction;
    /** Sorts by router */
    private SortAction sortByRouterAction;
    /** Sorts by edit path */
    private SortAction sortByEditPathAction;
    /** Menu action to open the preference page */
    private PreferencesAction viewerSetupAction;

    /**
     * Construct a results page supporting both flat and tree layouts
     */
    public AbstractResultsPage() {
        // Both layout flags are passed so the view can switch between the flat and tree layouts.
        super(AbstractTextSearchViewPage.FLAG_LAYOUT_FLAT | AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
    }

    protected void createActions() {
        // The tree toggle reuses the search plugin's own hierarchical-layout icon.
        showAsTreeAction = new SetLayoutAction("Show as Tree", this, AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
        SearchPluginImages.setImageDescriptors(showAsTreeAction, "lcl16/", "org.eclipse.search.ui.hierarchicalLayout.gif");
        sortByRouterAction = new SortAction("Sort by Router", this, routerComparator);
        sortByRouterAction.setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("ROUTER_SORT"));
        // Only the router sort action receives the sorting part id.
        sortByRouterAction.setId(SORTING_PART_ID);
        sortByEditPathAction = new SortAction("Sort by Edit Path", this, editPathComparator);
        sortByEditPathAction.setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("ALPHAB_SORT"));
        // Opens the configuration preference page; init adds it to the view menu.
        viewerSetupAction = new PreferencesAction(ConfigurationPreferencePage.class.getName());
    }

    @Override
      public void init(IPageSite pageSite) {
        super.init(pageSite);
        // One site wraps the page site under the search view's id and is shared by all three
        // action providers.
        PageCommonSite actionSite = new PageCommonSite(
                "org.eclipse.search.ui.views.SearchView", pageSite, getViewPart());
        firstActionGroup.setWorkbenchSite(actionSite);
        secondActionGroup.setWorkbenchSite(actionSite);
        secondActionGroup.setGroupId("group.search");
        thirdActionGroup.setWorkbenchSite(actionSite);
        IMenuManager menuManager = pageSite.getActionBars().getMenuManager();
        // This is null when createActions has not yet run, and then no preferences entry is added
        // to the view menu.
        if (viewerSetupAction != null)
            menuManager.appendToGroup("group.viewerSetup", viewerSetupAction);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // updateCheckedState dereferences all three toolbar actions, so createActions must already
        // have run.
        updateCheckedState(); // from Comparator value when restoring
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                getHelpContextId());
    }

    @Override
    protected void elementsChanged(Object[] objects) {
        // A content provider exists only after a viewer has been configured, so changes that
        // arrive earlier are dropped.
        if (contentProvider != null)
            contentProvider.elementsChanged(objects);
    }

    @Override
    protected void clear() {
        if (contentProvider != null)
            contentProvider.clear();
    }

    @Override
    protected void configureTreeViewer(TreeViewer viewer) {
        viewer.setUseHashlookup(true);
        // A new content provider replaces the previous layout's, and no comparator is set here, so
        // sorting affects only the table layout.
        contentProvider = new TreeContentProvider(this);
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new StyledTextLabelProvider(getTreeLabelProvider()));
    }

    @Override
    protected void configureTableViewer(TableViewer viewer) {
        contentProvider = new TableSearchContentProvider(this);
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new StyledTextLabelProvider(getTableLabelProvider()));
        // The stored comparator takes effect here each time the flat viewer is configured.
        viewer.setComparator(currentComparator);
        HelpUtil.setHelpAndKey(viewer.getControl(), getHelpContextId(), RESULTS_TABLE_ID);
    }

    protected MatchTreeLabelProvider getTreeLabelProvider() {
        return treeLabelProvider;
    }

    protected MatchLabelProvider getTableLabelProvider() {
        return tableLabelProvider;
    }

    protected ViewerComparator getCurrentComparator() {
        return currentComparator;
    }

    protected void applySorting(ViewerComparator viewerComparator) {
        // The comparator is stored first because configureTableViewer reads the stored value when
        // the flat viewer is set up; if the page is already flat, the existing viewer is re-sorted
        // directly.
        setCurrentComparator(viewerComparator);
        if (getLayout() != FLAG_LAYOUT_FLAT)
            setLayout(FLAG_LAYOUT_FLAT);
        else
            getViewer().setComparator(viewerComparator);
        updateCheckedState();
        // Saves the simple class name, for example "EditPathComparator", which restoreState
        // compares against.
        getSettings().put(SORTING_SETTINGS_KEY,
                currentComparator.getClass().getSimpleName());
    }

    protected void setCurrentComparator(ViewerComparator currentComparator) {
        this.currentComparator = currentComparator;
    }

    /**
     * Comparator for configuration elements
     *
     * @return the elementComparator
     */

    protected Comparator<ConfigElement> getElementComparator() {
        return elementComparator;
    }

    @Override
    public void setLayout(int level) {
        super.setLayout(level);
        // Keeps the toolbar toggles in step when the layout is changed from anywhere.
        updateCheckedState();
    }

    /**
     * Update the checked state of the layout and sorting actions
     */
    protected void updateCheckedState() {
        // In the tree layout only the tree toggle is checked. In the flat layout the sort action
        // whose comparator is current is checked, compared by identity, so any other comparator
        // leaves both sort actions unchecked.
        boolean toggle = (getLayout() == AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
        showAsTreeAction.setChecked(toggle);
        sortByRouterAction.setChecked(!toggle && getCurrentComparator() == routerComparator);
        sortByEditPathAction.setChecked(!toggle && getCurrentComparator() == editPathComparator);
    }

    @Override
    protected void fillContextMenu(IMenuManager mgr) {
        super.fillContextMenu(mgr);
        ISelection selection = getViewer().getSelection();

        // Each provider gets a fresh context on the current selection before it contributes.
        firstActionGroup.setContext(new ActionContext(selection));
        firstActionGroup.fillContextMenu(mgr);
        secondActionGroup.setContext(new ActionContext(selection));
        secondActionGroup.fillContextMenu(mgr);
        thirdActionGroup.setContext(new ActionContext(selection));
        thirdActionGroup.fillContextMenu(mgr);

        // Built on the first context menu, using the page site and its selection provider.
        if (propertyDialogAction == null)
            propertyDialogAction= new PropertyDialogAction(getSite(), getSite().getSelectionProvider());
        // The selection is cast to IStructuredSelection, so the viewer must supply one; the
        // properties entry is added only when it applies to that selection.
        if (propertyDialogAction.isApplicableForSelection((IStructuredSelection)selection)) {
            propertyDialogAction.selectionChanged((IStructuredSelection)selection);
            mgr.appendToGroup("group.properties", propertyDialogAction);
        }
    }

    @Override
    protected void fillToolbar(IToolBarManager tbm) {
        super.fillToolbar(tbm);
        IMenuManager menuManager = getSite().getActionBars().getMenuManager();
        // Every view-menu item whose action's simple class name contains "Layout" is removed,
        // leaving layout switching to the toolbar's tree action.
        for (IContributionItem item : menuManager.getItems()) {
            if (item instanceof ActionContributionItem && ((ActionContributionItem)item)
                    .getAction().getClass().getSimpleName().contains("Layout"))
                menuManager.remove(item);
        }

        // A separator carrying the sorting group id is placed in the viewer-setup group so the
        // three actions below can be appended to it.
        tbm.appendToGroup("group.viewerSetup", new Separator(SORTING_GROUP_ID));
        tbm.appendToGroup(SORTING_GROUP_ID, showAsTreeAction);
        tbm.appendToGroup(SORTING_GROUP_ID, sortByRouterAction);
        tbm.appendToGroup(SORTING_GROUP_ID, sortByEditPathAction);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(ToolBarUtil.getToolBar(tbm), getHelpContextId());
    }

    /**
     * Open an editor onto a specific match
     */
    @Override
    protected void showMatch(Match element, int currentOffset, int currentLength,
            boolean activate) throws PartInitException
    {
        // Only RalletixMatch elements are opened; other matches are ignored, and the offset and
        // length arguments are not used.
        if (element instanceof RalletixMatch) {
            RalletixMatch match = (RalletixMatch)element;
            ConfigElement configElement = match.getPart();
            MatchPoint point = match.getMatchPoint();
            TextRange location = null;
            // A text range is passed only when the match has a point with a non-negative length;
            // otherwise the editor opens without a range.
            if (point != null && point.getLength() >= 0)
                location = TextRange.of(point.getOffset(), point.getLength());
            try {
                EditRouterProxy.openEditorFor(new PartAdapter(configElement, location),
                        null, getViewPart().getSite().getPage(), null);
            } catch (Exception e) {
                // Any failure is wrapped, naming the element's edit path when there is an element
                // and the match point otherwise.
                throw new PartInitException(String.format("Unable to open editor against %s",
                        configElement != null ? configElement.getEditPath() : point), e);
            }
        }
    }

    @Override
    public void restoreState(IMemento memento) {
        super.restoreState(memento);
        // Restore sorting order
        String previousSorting = getSettings().get(SORTING_SETTINGS_KEY);
        // Both checks compare the saved simple class name; an unknown or absent value leaves the
        // current comparator unchanged, which is router sorting by default.
        if (routerComparator.getClass().getSimpleName().equals(previousSorting))
            setCurrentComparator(routerComparator);
        if (editPathComparator.getClass().getSimpleName().equals(previousSorting))
            setCurrentComparator(editPathComparator);
    }

    /**
     * Supplies the help context used for the page control, the table and the toolbar.
     */
    abstract protected String getHelpContextId();
}
