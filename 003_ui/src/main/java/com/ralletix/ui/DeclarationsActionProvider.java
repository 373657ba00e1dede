/*
 * Adds three declaration searches (workspace, project, router) to a navigator context menu and to
 * the workbench command bindings. Both paths first take the first selected item that adapts to a
 * ConfigElement, then push it with its keyword into every action; an action is enabled only when
 * that keyword is present. Handler activations made for the action bars are kept in a set so that
 * the next fillActionBars call and dispose can deactivate them. registerActions separately wraps
 * each action in a DeclarationHyperlinkAction so an editor can run it at an offset.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.Keyword;
import com.ralletix.core.Strings;

public class DeclarationsActionProvider extends WorkbenchSiteActionProvider
{
  /**
   * Activations from the most recent fillActionBars call; deactivateHandlers empties it.
   */
  private final Set<IHandlerActivation> handlerActivations =
      new HashSet<IHandlerActivation>(10);
  
  private WorkspaceDeclarationsAction workspaceAction = new WorkspaceDeclarationsAction();
  private ProjectDeclarationsAction projectAction = new ProjectDeclarationsAction();
  private RouterDeclarationsAction routerAction = new RouterDeclarationsAction();

  /**
   * Context menu group that receives the submenu. It defaults to group.search and can be changed
   * with setGroupId before menus are filled.
   */
  private String groupId = "group.search";

  public DeclarationsActionProvider()
  {
  }
  
  public void setGroupId(String groupId)
  {
    this.groupId = groupId;
  }
  
  @Override
  public void fillContextMenu(IMenuManager menu)
  {
    // Nothing is added before initialization or when the selection is empty.
    if (!isInitialized() || getContext().getSelection().isEmpty())
    {
      return;
    }
    
    IStructuredSelection selection =
      (IStructuredSelection) getContext().getSelection();

    addDeclarationsMenu(menu, selection);
  }

  protected void addDeclarationsMenu(IMenuManager theMenu,
                                     IStructuredSelection aSelection)
  {
    ImageDescriptor descriptor =
        RalletixUi.getDefault().getImageRegistry().getDescriptor("SEARCH_DECL_OBJ");
    MenuManager declarationsMenu =
        new MenuManager("&Declarations", descriptor, "group.declarations");
    addActions(declarationsMenu, aSelection);

    // The submenu is attached only if it received items and is enabled, so an empty Declarations
    // submenu never appears.
    if (declarationsMenu.getItems().length > 0 && declarationsMenu.isEnabled())
    {
      theMenu.appendToGroup(groupId, declarationsMenu);
    }
  }
    
  private void addActions(IMenuManager menu, IStructuredSelection selection)
  {
    ConfigElement node = findDeclarationNode(selection);
  
    updateActions(node);
  
    for (FindDeclarationsAction action : getActions())
    {
      menu.add(action);
    }
  }

  @Override
  public void fillActionBars(IActionBars actionBars)
  {
    // Earlier activations are dropped first, so repeated calls do not leave several handlers
    // active for the same command id.
    deactivateHandlers();
    
    // Get the selection
    IStructuredSelection selection =
      (IStructuredSelection) getContext().getSelection();

    ConfigElement node = findDeclarationNode(selection);

    updateActions(node);
    
    IHandlerService handlerService =
        (IHandlerService) getWorkbenchSite().getSite().getService(IHandlerService.class);

    for (FindDeclarationsAction action : getActions())
    {
      String actionId = action.getActionDefinitionId();
      if (Strings.isNotEmpty(actionId))
      {
        actionBars.setGlobalActionHandler(actionId, action);

        // Without a handler service, only the global action handler is set and nothing is recorded
        // for later deactivation.
        if (handlerService != null)
        {
          IHandlerActivation handlerActivation =
            handlerService.activateHandler(actionId,
                                           new ActionHandler(action));

          handlerActivations.add(handlerActivation);
        }
      }
    }
  }
  
  public void registerActions(RalletixEditor editor)
  {
    for (FindDeclarationsAction action : getActions())
    {
      String actionId = action.getActionDefinitionId();
      if (Strings.isNotEmpty(actionId))
      {
        // Actions with no definition id are skipped. Each of the others is registered with the
        // editor under its own action id.
        DeclarationHyperlinkAction declarationAction =
                            new DeclarationHyperlinkAction(action, action.getPrefix(), editor);
        editor.setAction(action.getId(), declarationAction);
      }
    }
  }

  /**
   * A new list is built on each call. Its order (workspace, project, router) is the order of the
   * menu entries.
   */
  private List<FindDeclarationsAction> getActions()
  {
    List<FindDeclarationsAction> actions = new ArrayList<FindDeclarationsAction>();
    actions.add(workspaceAction);
    actions.add(projectAction);
    actions.add(routerAction);
    return actions;
  }

  /**
   * Returns the first element that Adapters.getAdapter turns into a ConfigElement. It returns null
   * for an empty selection or when nothing adapts; elements after the first match are ignored.
   */
  private static ConfigElement findDeclarationNode(IStructuredSelection aSelection)
  {
    ConfigElement result = null;
  
    Object[] elements = aSelection.toArray();
  
    for (int index = 0; index < elements.length; index++)
    {
      ConfigElement node =
          Adapters.getAdapter(elements[index], ConfigElement.class);
      if (node != null)
      {
        result = node;
        break;
      }
    }
  
    return result;
  }

  /**
   * A null node leads to a null keyword, so every action ends up disabled.
   */
  private void updateActions(ConfigElement configNode)
  {
    Keyword keyword = null;
    
    if (configNode != null)
    {
      keyword = configNode.getKeyword();
    }
    
    for (FindDeclarationsAction action : getActions())
    {
      action.setSelection(configNode, keyword);
    }    
  }
  
  private void deactivateHandlers()
  {
    IHandlerService handlerService =
        (IHandlerService) getWorkbenchSite().getSite().getService(IHandlerService.class);

    // When no handler service is available, the recorded activations stay in the set.
    if (handlerService != null)
    {
      handlerService.deactivateHandlers(handlerActivations);
      handlerActivations.clear();
    }
  }
  
  @Override
  public void dispose()
  {
    super.dispose();
    
    deactivateHandlers();
  }
}
