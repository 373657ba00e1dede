/*
 * Declaration search across the whole workspace, sent with the WORKSPACE scope key.
 */
package com.ralletix.ui;

import org.eclipse.search.ui.text.FileTextSearchScope;

public class WorkspaceDeclarationsAction extends FindDeclarationsAction
{
  public static final String COMMAND_ID = "com.ralletix.ui.actions.declarations-workspace";
  
  protected WorkspaceDeclarationsAction()
  {
    super("FindDeclarations.Workspace.");
    setActionDefinitionId(COMMAND_ID);
    setId("declarations-workspace");
  }

  @Override
  protected String getScopeKey()
  {
    return SearchScope.WORKSPACE.name();
  }
  
  @Override
  protected FileTextSearchScope createSearchScope()
  {
    // Null file name patterns match every file, and true includes derived resources.
    return FileTextSearchScope.newWorkspaceScope(null, true);
  }
}
