/*
 * Base for the declaration search actions. A caller stores the selected element and keyword with
 * setSelection; run then turns the keyword into a SearchRequest, validates it and starts a file
 * search. Subclasses supply the scope key sent with the request and the resources to search. Label
 * texts come from the shared bundle under each subclass's prefix.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ResourceAction;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.Keyword;
import com.ralletix.core.SearchRequest;

public abstract class FindDeclarationsAction extends ResourceAction
{
  /**
   * Loaded once and shared with the subclasses and with DeclarationHyperlinkAction, each of which
   * passes its own prefix.
   */
  static final ResourceBundle bundle = 
    ResourceBundle.getBundle("com.ralletix.ui.actions.actions");
  
  private Shell shell;

  private ConfigElement selectedNode;

  private Keyword selectedKeyword;

  /**
   * Has no initializer, so the value stored when the ResourceAction constructor calls initialize
   * is kept; later initialize calls replace it.
   */
  private String prefix;

  protected FindDeclarationsAction(String prefix)
  {
    super(bundle, prefix);
  }
  
  @Override
  protected void initialize(ResourceBundle bundle, String prefix)
  {
    this.prefix = prefix;
    super.initialize(bundle, prefix);
  }
  
  final String getPrefix()
  {
    return prefix;
  }

  protected void setShell(Shell shell)
  {
    this.shell = shell;
  }
  
  public ConfigElement getSelectedNode()
  {
    return selectedNode;
  }

  /**
   * The action is enabled exactly when a keyword is given, whatever the node.
   */
  protected void setSelection(ConfigElement configNode,
                              Keyword keyword)
  {
    this.selectedNode = configNode;
    this.selectedKeyword = keyword;

    // TODO: should actions be disabled when there is no keyword?
    setEnabled(this.selectedKeyword != null);
  }

  @Override
  public void run()
  {
    IWorkbenchPage activePage = RalletixUi.getActiveWorkbenchPage();
    IWorkbenchPart activePart = activePage.getActivePart();

    // Clears any earlier status message of the active part before a new search.
    WorkbenchSelectionUtil.setPartStatus(activePart, null, null);
    if (selectedKeyword != null)
    {
      SearchRequest request =
          new SearchRequest(selectedKeyword,
                            getScopeKey(),
                            getExcludedPatterns());
      try
      {
        // A request that fails validation shows its message in an information box, and no search
        // is started.
        request.validate();
      }
      catch (ConfigurationException e)
      {
        MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        messageBox.setText("Configuration Search");
        messageBox.setMessage(e.getLocalizedMessage());
        messageBox.open();
        return;
      }
      
      ISearchQuery query =
          new FileSearchQuery(request, createSearchScope());
      
      // try running in background
      if (query.canRunInBackground())
      {
        // Queries that cannot run in the background run in the foreground, inside the context from
        // createRunnableContext (a progress dialog unless overridden).
        NewSearchUI.runQueryInBackground(query);
      }
      else
      {
        IRunnableContext context = createRunnableContext();
        NewSearchUI.runQueryInForeground(context, query);
      }
    }
  }

  protected abstract FileTextSearchScope createSearchScope();

  protected abstract String getScopeKey();

  /**
   * No exclusions by default; subclasses may return patterns.
   */
  protected String[] getExcludedPatterns()
  {
    return null;
  }

  protected IRunnableContext createRunnableContext()
  {
    return new ProgressMonitorDialog(shell);
  }
}
