package com.ralletix.ui;

import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Base class for action providers that adapt to
 * {@link ICommonViewerWorkbenchSite ICommonViewerWorkbenchSites}.
 */
public abstract class WorkbenchSiteActionProvider
    extends CommonActionProvider {

  private ICommonViewerWorkbenchSite workbenchSite = null;
  private boolean initialized = false;


  @Override
  public void init(ICommonActionExtensionSite site) {
    // Only a viewer workbench site is accepted. On any other site the provider stays uninitialized
    // and getWorkbenchSite() returns null.
    if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
      setWorkbenchSite(
          (ICommonViewerWorkbenchSite)site.getViewSite());
    }
  }

  /**
   * Receives the workbench's site this action provider
   * will attach actions
   */
  public void setWorkbenchSite(ICommonViewerWorkbenchSite viewSite) {
    // Fails fast, so initialized is never true while the site is null.
    if (viewSite == null)
      throw new NullPointerException(
          getClass().getSimpleName() + ": missing viewSite");

    this.workbenchSite = viewSite;
    this.initialized = true;
  }

  /**
   * Returns the workbench site this action provider
   * will attach actions
   */
  protected ICommonViewerWorkbenchSite getWorkbenchSite() {
    return workbenchSite;
  }

  /**
   * Returns <code>true</code> when this action provider
   * has a valid workbench site set thru {@link #init(ICommonActionExtensionSite)}
   * or successful {@link #setWorkbenchSite(ICommonViewerWorkbenchSite)}.
   */
  protected boolean isInitialized() {
    return initialized;
  }
}
