/*
 * Declaration search limited to the single workspace file that holds the selected element. The
 * request carries the SELECTION scope key. Each new selection also relabels the action: it uses
 * the Router texts from the bundle when RouterManager reports a router file, and the File texts
 * otherwise.
 */
package com.ralletix.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.Keyword;
import com.ralletix.core.LogUtil;

public class RouterDeclarationsAction extends FindDeclarationsAction
{
  public static final String COMMAND_ID = "com.ralletix.ui.actions.declarations-router";

  private static final Logger logger = LoggerFactory.getLogger(RouterDeclarationsAction.class);

  protected RouterDeclarationsAction()
  {
    super("FindDeclarations.Router.");
    setActionDefinitionId(COMMAND_ID);
    setId("declarations-router");
  }

  @Override
  protected String getScopeKey()
  {
    return SearchScope.SELECTION.name();
  }

  @Override
  protected void setSelection(ConfigElement configNode, Keyword keyword)
  {
    super.setSelection(configNode, keyword);

    // Defaults to the Router labels. If the check throws CoreException, the error is logged and
    // those labels stay.
    boolean routerScope = true;
    try
    {
      IFile file = getRouterFile();
      routerScope = RouterManager.isRouterFile(file);
    }
    catch (CoreException e)
    {
      LogUtil.logError(logger, e);
    }

    if (routerScope)
    {
      // initialize reloads the label texts under the new prefix and, through the base class
      // override, updates the stored prefix.
      initialize(bundle, "FindDeclarations.Router.");
    }
    else
    {
      initialize(bundle, "FindDeclarations.File.");
    }
  }

  @Override
  protected FileTextSearchScope createSearchScope()
  {
    return FileTextSearchScope.newSearchScope(new IResource[] { getRouterFile() },
                                              (String[]) null,
                                              true);
  }

  protected IFile getRouterFile()
  {
    if (getSelectedNode() != null)
    {
      File inputFile = getSelectedNode().getSource().getLocation();
      if (inputFile != null)
      {
        IFile file = RouterFileUtils.getWorkspaceFile(inputFile);
        return file;
      }
    }
    // Thrown when no element is selected or its source has no file location.
    throw new UiException(UiMessage.NO_ROUTER_SELECTED);
  }
}
