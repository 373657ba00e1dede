/*
 * Feeds a workbench tree viewer with plain resources and, for files whose edit input carries a
 * document model, with outline nodes built by a per-file ConfigurationPartContentProvider.
 * inputChanged works out which workspace the new input belongs to and moves a
 * ResourceChangeVisitor listener there. When the input is an EditInput, it also subscribes to that
 * input's property changes, and both listeners later refresh the viewer. getChildren lazily
 * creates and caches one part provider per file, using the subclass's createConfigurationSource,
 * and routes outline nodes back to the provider that owns them. dispose detaches every cached
 * model and removes both listeners.
 */
package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationTreeModel;
import com.ralletix.core.LogUtil;

/**
 * A content provider used to display the configuration outline of all attached
 * documents onscreen.
 */
@SuppressWarnings("restriction")
abstract class ConfigurationContentProvider
        extends WorkbenchContentProvider
        implements PropertyChangeListener {
    /**
     * Package-visible so ResourceChangeVisitor logs through the same logger.
     */
    static final Logger logger = LoggerFactory.getLogger(DefaultHelpProviderFactory.class);

    /**
     * Last viewer given to inputChanged; ResourceChangeVisitor reads it to reach the control and
     * refresh, and every part provider is handed it.
     */
    Viewer viewer;

    /**
     * Kept in a field because removeResourceChangeListener must receive the same instance that was
     * added.
     */
    private IResourceChangeListener resourceListener;

    private IWorkspace workspace;

    private EditInput editInput;

    /**
     * Keyed by configuration file, filled by getChildren, so each file keeps one provider across
     * calls; dispose only detaches the models, entries stay in the map.
     */
    private Map<IFile, ConfigurationPartContentProvider> configurations
            = new HashMap<IFile, ConfigurationPartContentProvider>();

    public ConfigurationContentProvider() {}

    /**
     * Lazy creation means the first add and every later remove share one listener object.
     */
    private IResourceChangeListener getResourceListener() {
        if (resourceListener == null) {
            resourceListener = new ResourceChangeVisitor(this);
        }

        return resourceListener;
    }

    @Override
    public void inputChanged(final Viewer viewer,
        final Object oldInput,
        final Object newInput)
    {
        super.inputChanged(viewer, oldInput, newInput);
        this.viewer = viewer;

        // An IWorkspace maps to itself, an IContainer to its workspace, a SaveRouters to the
        // global workspace, anything else to null; this is done for both the old and new input.
        IWorkspace oldWorkspace = null, newWorkspace = null;

        if (oldInput instanceof IWorkspace) {
            oldWorkspace = (IWorkspace) oldInput;
        } else if (oldInput instanceof IContainer) {
            oldWorkspace = ((IContainer) oldInput).getWorkspace();
        } else if (oldInput instanceof SaveRouters) {
            oldWorkspace = ResourcesPlugin.getWorkspace();
        }

        if (newInput instanceof IWorkspace) {
            newWorkspace = (IWorkspace) newInput;
        } else if (newInput instanceof IContainer) {
            newWorkspace = ((IContainer) newInput).getWorkspace();
        } else if (newInput instanceof SaveRouters) {
            newWorkspace = ResourcesPlugin.getWorkspace();
        }

        // Compared by identity, so switching between two folders of the same workspace leaves the
        // single registration alone instead of re-adding it.
        if (oldWorkspace != newWorkspace) {
            if (oldWorkspace != null) {
                oldWorkspace.removeResourceChangeListener(
                    getResourceListener());
            }

            if (newWorkspace != null) {
                newWorkspace.addResourceChangeListener(
                    getResourceListener(),
                    IResourceChangeEvent.POST_CHANGE);
            }
        }

        // Remembered so dispose removes the listener from the workspace it was actually added to.
        workspace = newWorkspace;

        // At most one EditInput is listened to at a time; the old one is dropped before the new
        // input is checked, and passing the same input again changes nothing.
        if (newInput != editInput) {
            if (editInput != null) {
                editInput.removePropertyChangeListener(this);
            }

            editInput = null;

            if (newInput instanceof EditInput) {
                editInput = (EditInput)newInput;
                editInput.addPropertyChangeListener(this);
            }
        }

        // Providers created under an earlier viewer are repointed so their refreshes reach the
        // current one.
        for (final ConfigurationPartContentProvider nextView
                : configurations.values())
        {
            nextView.setViewer(this.viewer);
        }//foreach
    }//inputChanged

    /**
     * Returns the edit input for the given file, or <code>null</code>.
     */
    protected EditInput toEditInput(final Object element) {
        // Only IFile elements can have an edit input; ResourceChangeVisitor uses a non-null result
        // to tell a document file from any other resource.
        if (element instanceof IFile) {
            final IFile file = (IFile)element;
            final EditInput retVal = EditInput.findEditInput(file);
            return retVal;
        } else {
            return null;
        }
    }

    private static ConfigurationPartContentProvider getConfiguration(
        final OutlineNode node)
    {
        return node.getOwner();
    }

    /**
     * Overrides method in WorkbenchContentProvider.
     * {@inheritDoc}
     */
    @Override
    public Object[] getChildren(final Object element) {
        try {
            // The element is first resolved to a file plus edit input: an EditInput directly, an
            // IFile as is, a Router through getRouterFile.
            EditInput configurationEditInput = null, configurationInput = null;
            ConfigurationModel configurationModel = null;
            IFile configurationFile = null;
            ConfigurationPartContentProvider contributor = null;

            if (element instanceof EditInput) {
                configurationInput = (EditInput)element;
            }

            if (element instanceof IFile) {
                configurationFile = (IFile)element;
            }

            if (element instanceof Router) {
                configurationFile = ((Router)element).getRouterFile();
            }

            // A known file wins: its edit input is looked up and replaces any given input;
            // otherwise the file is taken from the input.
            if (configurationFile != null) {
                configurationEditInput = toEditInput(configurationFile);
                logger.trace("configurationEditInput({}) = {}",
                    configurationFile, configurationEditInput);
                configurationInput = configurationEditInput;
            } else if (configurationInput != null) {
                configurationFile = configurationInput.getRouterFile();
                logger.trace("({}).getResourceFile() = {}",
                    configurationInput, configurationFile);
            }

            // From here configurationEditInput is non-null only for a document root, which decides
            // below between root nodes and child nodes.
            configurationEditInput = configurationInput;

            if (configurationEditInput != null) {
                configurationModel =
                        configurationEditInput.getDocumentModel();
            }

            // A provider is created once per file and cached; the model is re-attached, together
            // with the content state, only when it differs by identity from the one already
            // attached.
            if (configurationModel != null) {
                contributor = configurations.get(configurationFile);

                if (contributor == null) {
                    contributor = new ConfigurationPartContentProvider(
                            createConfigurationSource());

                    contributor.setViewer(viewer);
                    configurations.put(configurationFile, contributor);
                }

                if (configurationModel != contributor.getConfigurationPart()) {
                    contributor.attachConfigurationPart(configurationModel);
                    contributor.setContentState(configurationInput);
                }
            }

            // Outline nodes skip the lookup above, leaving the edit input null, so their owner
            // answers with childrenOf rather than rootNodes.
            if (element instanceof OutlineNode) {
                final OutlineNode wrapperNode = (OutlineNode)element;
                contributor = getConfiguration(wrapperNode);
            }

            if (contributor != null) {
                if (configurationEditInput != null) {
                    return contributor.rootNodes();
                } else {
                    return contributor.childrenOf(element);
                }
            }
        } catch (final Exception ex) {
            // Any failure is logged as a warning and falls through, so the tree still shows the
            // workbench's own children for the element.
            LogUtil.logWarning(logger, ex, "Failed to provide configuration for {}", element);
        }

        // Also reached by elements with no model, such as folders or files without an edit input.
        return super.getChildren(element);
    }//getChildren

    /**
     * Should be implemented by subclasses.
     *
     * @return the configuration source
     */
    protected abstract ConfigurationTreeModel createConfigurationSource();

    /**
     * Overrides method in @see WorkbenchContentProvider.
     * @see ITreeContentProvider#hasChildren(Object)
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren(final Object element) {
        // Only outline nodes are answered by their owning provider; an error there is logged and
        // the workbench answer is used instead.
        if (element instanceof OutlineNode) {
            try {
                final OutlineNode wrapperNode = (OutlineNode)element;
                final ConfigurationPartContentProvider contributor =
                        wrapperNode.getOwner();
                return contributor.hasChildren(element);
            } catch (final Exception ex) {
                LogUtil.logError(logger, ex);
            }
        }

        return super.hasChildren(element);
    }//hasChildren

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only "currentDocument" changes trigger a refresh, and the refresh targets the current
        // edit input.
        if ("currentDocument".equals(evt.getPropertyName()))
        {
            ConfigurationPartContentProvider.refreshViewer(viewer, editInput);
        }
    }//propertyChange

    @Override
    public void dispose() {
        for (final ConfigurationPartContentProvider next
                : configurations.values())
        {
            // Attaching null releases each provider's model.
            next.attachConfigurationPart(null);
        }

        if (workspace != null) {
            workspace.removeResourceChangeListener(getResourceListener());
        }

        if (editInput != null) {
            editInput.removePropertyChangeListener(this);
        }

        super.dispose();
    }

}//ConfigurationContentProvider
