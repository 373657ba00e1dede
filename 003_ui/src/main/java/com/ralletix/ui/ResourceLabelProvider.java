/*
 * Labels routers and their router files in the navigator. The label is the router name in bold,
 * with a leading asterisk when the router's open editor is dirty and an " (offline)" suffix when
 * its configuration document is offline. Files are resolved to routers through RouterManager.
 * While label listeners exist, the provider subscribes to the editor's dirty property and fires
 * label changes for both the router and its file.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

public class ResourceLabelProvider extends BaseLabelProvider implements
		IStyledLabelProvider, IPropertyListener, ICommonLabelProvider {

	private static final Logger logger = LoggerFactory.getLogger(ResourceLabelProvider.class);
	
	private final TextStyles styler = new TextStyles();
	
	@Override
	public String getText(Object element) {
	    // Plain text is the styled text without its styles, so both label paths show the same
	    // content.
	    final StyledString styledText = getStyledText(element);

		if (styledText != null) {
			return styledText.getString();
		}
		
		return null;
	}

	@Override
	public StyledString getStyledText(Object element) {

	    Router routerPart = null;
	    
        if (element instanceof IFile) {
	        final IFile file = (IFile) element;
	        
	        try {
                // A file that is not a router file, or a CoreException during the check, leaves
                // routerPart null, and the method then returns null.
                if (RouterManager.isRouterFile(file)) {
                    routerPart = RouterManager.getOrDiscoverInstance().getRouterForFile(file);
                }
            } catch (CoreException the) {
                LogUtil.logWarning(logger, the);
            }
	    }
		if (element instanceof Router) {
			routerPart = (Router) element;
		}
		
		if (routerPart != null) {
	        try {
	            final StyledString partLabel = new StyledString();

	            final RalletixEditor partEditor =
	                    ConfigEditorRegistry.getInstance().findActiveEditor(routerPart.getRouterFile());
	            if (partEditor != null) {
	                // The editor is hooked only while someone listens for label changes;
	                // propertyChanged unhooks it again once no listeners remain.
	                if (getListeners().length > 0) {
	                    partEditor.addPropertyListener(this);
	                }

	                if (partEditor.isDirty()) {
	                    partLabel.append('*');
	                }
	            }

	            // For example, a dirty editor on an offline document gives "*", then the bold
	            // name, then " (offline)".
	            partLabel.append(routerPart.getName(), styler.getBoldStyler());
	            
	            if ((partEditor != null) && (partEditor.getConfigurationDocument() != null)
	                    && !partEditor.getConfigurationDocument().isOnline()) {
	                partLabel.append(" (offline)");
	            }

	            return partLabel;
	        } catch (IllegalArgumentException e) {
	            LogUtil.logDebug(logger, e);
	        }
	    }
		
		return null;
	}

	@Override
	public Image getImage(Object element) {

	    // IFile elements get no image here, even when they are router files.
	    if (element instanceof Router) {
            final Router routerPart = (Router) element;
            final String imageId = routerPart.getImageId();
            
            final Image image = RalletixUi.getDefault().getImageRegistry().get(imageId);
            
            return image;
        }
	    
		return null;
	}

	public void propertyChanged(Object source, int propId) {
		if (propId == IEditorPart.PROP_DIRTY) {
			if (getListeners().length > 0) {
				if (source instanceof RalletixEditor) {
				    final RalletixEditor editor = (RalletixEditor) source;
				    final Router router = editor.getRouter();
				    if (router != null) {
				        // Both the Router and its file are reported, because the tree may show
				        // either object for the same router.
				        fireLabelProviderChanged(
				                new LabelProviderChangedEvent(this, router));
				    }
					final IFile file = editor.getEditInput().getRouterFile();
					if (file != null) {
                        fireLabelProviderChanged(new LabelProviderChangedEvent(this, file));
                    }
				}
			} else if (source instanceof IEditorPart) {
				((IEditorPart) source).removePropertyListener(this);
			}
		}
	}

	@Override
	public void dispose() {
		styler.dispose();
		super.dispose();
	}

	@Override
	public void restoreState(IMemento aMemento) {
		
	}

	@Override
	public void saveState(IMemento aMemento) {
		
	}

	@Override
	public String getDescription(Object anElement) {
		return getText(anElement);
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
		
	}
	
}
