/*
 * Opens the NewRouterWizard in a dialog on the given workbench window, seeded with the current
 * structured selection. As a workbench selection listener it forwards only structured selections
 * to the base action, so any other kind leaves the last structured selection in place. Subclasses
 * can set their own label through the protected constructor and a destination by overriding
 * getTargetContainer.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * Adds a new router configuration to the workspace.
 * @see NewRouterWizard
 */
public class NewRouterAction
extends BaseSelectionListenerAction
implements ISelectionListener {
  
  protected final IWorkbenchWindow window;

  
  public NewRouterAction(IWorkbenchWindow window) {
    this(window, "&New Router");
    setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("NEW_ROUTER"));
  }

  protected NewRouterAction(IWorkbenchWindow window, String name) {
    super(name);
    // Fails fast because run needs the window both for the workbench passed to the wizard and for
    // the dialog's parent shell.
    if (window == null)
      throw new NullPointerException(getClass().getSimpleName() + ": missing workbenchWindow");

    this.window = window;
  }


  @Override
  public void run() {
    NewRouterWizard wizard = new NewRouterWizard();
    wizard.init(window.getWorkbench(), getStructuredSelection());
    // The base version returns null, so here the wizard gets no explicit target container.
    if (getTargetContainer() != null)
      wizard.setTargetContainer(getTargetContainer());

    Shell shell = window.getShell();
    WizardDialog dialog = new WizardDialog(shell, wizard);
    // create builds the dialog's controls before open shows it.
    dialog.create();
    dialog.open();
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    if (selection instanceof IStructuredSelection)
      selectionChanged((IStructuredSelection)selection);
  }

  protected IContainer getTargetContainer() {
    return null;
  }
}
