/*
 * Declaration search limited to the workspace project that holds the selected element's source
 * file. The request carries the PROJECTS scope key.
 */
package com.ralletix.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.FileTextSearchScope;

public class ProjectDeclarationsAction extends FindDeclarationsAction
{
  public static final String COMMAND_ID = "com.ralletix.ui.actions.declarations-project";
  
  protected ProjectDeclarationsAction()
  {
    super("FindDeclarations.Project.");
    
    setActionDefinitionId(COMMAND_ID);
    setId("declarations-project");
  }
  
  @Override
  protected String getScopeKey()
  {
    return SearchScope.PROJECTS.name();
  }
  
  @Override
  protected FileTextSearchScope createSearchScope()
  { 
    // Null file name patterns match every file, and true includes derived resources.
    return FileTextSearchScope.newSearchScope(new IResource[] {getProject()}, (String[]) null, true);
  }
  
  protected IProject getProject()
  {
    if (getSelectedNode() != null)
    {
      File inputFile = getSelectedNode().getSource().getLocation();
      if (inputFile != null)
      {
        IFile file = RouterFileUtils.getWorkspaceFile(inputFile);
        return file.getProject();
      }
    }
    // Reached when no element is selected or its source has no file location.
    throw new UiException(UiMessage.NO_ROUTER_SELECTED);
  }


}
