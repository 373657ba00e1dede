/*
 * Feeds a tree viewer with OutlineNode trees built over one ConfigurationModel and refreshes the
 * viewer when that model changes. attachConfigurationPart swaps the model, moves this listener's
 * registration from the old model to the new one, and builds a fresh root node whose children form
 * the top level. setViewer must also be called, since change events refresh nothing until both a
 * root node and a viewer exist. Added, updated and removed parts refresh the enclosing part's
 * node, and every refresh runs asynchronously on the control's display thread.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurableDocument;
import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationTreeModel;

public class ConfigurationPartContentProvider
        implements ConfigurableDocument, ITreeContentProvider {

    private static final OutlineNode[] EMPTY_PARTS = new OutlineNode[0];

    /**
     * Passed to every root node built here; the constructor rejects null.
     */
    private final ConfigurationTreeModel childPartSelector;

    private EditInput contentState;
    private ConfigurationModel configurationPart;
    private OutlineNode rootNode;
    private Viewer viewer;

    public ConfigurationPartContentProvider(final ConfigurationTreeModel childPartSelector) {
        super();
        if (childPartSelector == null) {
            throw new NullPointerException(getClass().getSimpleName()+": missing childPartSelector");
        }
        this.childPartSelector = childPartSelector;
    }

    public ConfigurationModel getConfigurationPart() {
        return configurationPart;
    }

    /**
     * Passing null detaches the current model and clears the root node. The root returned is not
     * shown itself; its children are the viewer's elements.
     */
    public OutlineNode attachConfigurationPart(final ConfigurationModel documentModel) {

        if (configurationPart != null) {
            configurationPart.removeListener(this);
        }

        this.configurationPart = documentModel;

        if (configurationPart != null) {
            rootNode = new OutlineNode(this, configurationPart, childPartSelector);
            configurationPart.addListener(this);
        } else {
            rootNode = null;
        }

        return rootNode;
    }

    public EditInput getContentState() {
        return contentState;
    }

    public void setContentState(final EditInput contentState) {
        this.contentState = contentState;
    }

    public void setViewer(final Viewer v) {
        this.viewer = v;
    }

    public OutlineNode[] childrenOf(final Object parentOrChild) {
        if (parentOrChild instanceof OutlineNode) {
            return ((OutlineNode)parentOrChild).loadChildren();
        }
        return EMPTY_PARTS;
    }

    public OutlineNode parentOf(final Object child) {
        if (child instanceof OutlineNode) {
            return ((OutlineNode)child).getParent();
        }
        return null;
    }

    public boolean hasChildren(final Object parentOrChild) {
        if (parentOrChild instanceof OutlineNode) {
            return ((OutlineNode)parentOrChild).hasChildren();
        }
        return false;
    }

    public OutlineNode[] rootsOf(final Object document) {
        return (configurationPart == null ? EMPTY_PARTS : rootNodes());
    }

    /**
     * Needs an attached model, because rootNode is used without a check; rootsOf returns an empty
     * array when no model is attached.
     */
    public OutlineNode[] rootNodes() {
        return rootNode.loadChildren();
    }

    @Override
    public void dispose() {
        if (configurationPart != null) {
            configurationPart.removeListener(this);
            configurationPart = null;
        }
        rootNode = null;
    }

    /**
     * Any input change from the viewer throws; the viewer is supplied only through setViewer.
     */
    @Override
    public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {
        throw new IllegalStateException(
                "ConfigurationPartContentProvider.inputChanged() - only expecting setViewer() to be called");
    }

    //*************************************************************************
    // ConfigurableDocument
    //*************************************************************************

    @Override
    public void onPartAdded(final ConfigElement part) {
        refreshForParentOrSelf(part);
    }

    @Override
    public void onPartUpdated(final ConfigElement part) {
        refreshForParentOrSelf(part);
    }

    @Override
    public void onChildAdded(final ConfigElement part, final ConfigurationLocation location) {}

    @Override
    public void onChildRemoved(final ConfigElement part, final ConfigurationLocation location) {}

    @Override
    public void onDetached(final ConfigSection part) {}

    /**
     * With no model attached nothing happens, because refreshFor returns early when there is no
     * root node.
     */
    @Override
    public void onPartsReset() {
        refreshFor(configurationPart);
    }

    /**
     * A removed part is refreshed through its enclosing part, as adds and updates are.
     */
    @Override
    public void onPartRemoved(final ConfigElement part) {
        refreshForParentOrSelf(part);
    }

    /**
     * A root part triggers a full viewer refresh. Any other part refreshes only its own node, and
     * only if findExactChild finds it under the root; otherwise it is ignored.
     */
    private void refreshFor(final ConfigElement part) {
        if ((rootNode != null) && (viewer != null)) {
            if (part.isRootPart()) {
                refreshViewer(viewer);
            } else {
                final OutlineNode affectedNode = rootNode.findExactChild(part);
                if (affectedNode != null) {
                    refreshViewer(viewer, affectedNode);
                }
            }
        }
    }

    /**
     * Example: an element inside section S refreshes S's node, since S's children changed, while
     * an element with no enclosing part refreshes itself.
     */
    private void refreshForParentOrSelf(final ConfigElement part) {
        ConfigElement affectedPart = part.getEnclosingPart();
        if (affectedPart == null) {
            affectedPart = part;
        }

        refreshFor(affectedPart);
    }

    /**
     * Posts the refresh to the control's display with asyncExec and does nothing if the control is
     * missing or disposed. With no items the task refreshes the whole viewer.
     */
    public static void refreshViewer(final Viewer v, final Object... itemsToRefresh) {
        final Control targetControl = v.getControl();
        if ((targetControl != null) && !targetControl.isDisposed()) {
            targetControl.getDisplay().asyncExec(
                    new ViewerRefreshTask(targetControl, itemsToRefresh, v));
        }
    }

    @Override
    public Object[] getChildren(final Object parentOrChild) {
        return childrenOf(parentOrChild);
    }

    @Override
    public Object getParent(final Object c) {
        return parentOf(c);
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        return rootsOf(inputElement);
    }
}
