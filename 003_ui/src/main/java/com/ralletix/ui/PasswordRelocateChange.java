/*
 * A refactoring Change that relocates a router's stored passwords to another container by calling
 * Router.relocateTo with a move flag. Before relocating, perform records the parent of the router
 * resource. It then returns, as its undo, a change that relocates back to that parent with the
 * flag inverted.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

public class PasswordRelocateChange extends Change {
  private static final Logger logger = LoggerFactory.getLogger(PasswordRelocateChange.class
      .getName());

  private final Router router;
  private final IContainer targetFolder;
  /**
   * Passed unchanged to relocateTo; the undo change carries its negation.
   */
  private final boolean move;

  public PasswordRelocateChange(Router router, IContainer targetFolder,
      boolean move) {
    // Both router and target folder are required; null throws NullPointerException naming the
    // missing argument.
    if (router == null) {
      throw new NullPointerException(getClass().getSimpleName()
          + ": missing router");
    }
    this.router = router;

    if (targetFolder == null) {
      throw new NullPointerException(getClass().getSimpleName()
          + ": missing targetFolder");
    }
    this.targetFolder = targetFolder;
    this.move = move;

  }

  @Override
  public Object getModifiedElement() {
    return router;
  }

  @Override
  public String getName() {
    String template = "Relocate password(s) for '%s' in secure storage";
    String displayName = router.getName();
    return String.format(template, displayName);
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) {
    return null;
  }

  @Override
  public Change perform(IProgressMonitor pm) {

    // Read before relocateTo runs, so the undo target is the location from before this change.
    IContainer originalTargetFolder = router.getRouterResource().getParent();
    try {
      router.relocateTo(targetFolder, move, pm);
    } catch (Exception e) {
      RalletixUi.log(logger, LogLevel.ERROR, e);
      // perform declares no checked exception, so any failure is logged and then rethrown
      // unchecked, wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }

    // the undo change relocates back to the original folder
    return new PasswordRelocateChange(router, originalTargetFolder, !move);
  }

}
