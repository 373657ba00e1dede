package com.ralletix.ui;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.services.IDisposable;

/**
 * Contributions to bind into the {@link RalletixEditor}.
 */
public interface ContributionSet
  extends IDisposable {

  /**
   * Adds the given compare sides to this set.
   */
  public void addContributions(CompareSide... sides);

  /**
   * Adds other contribution items, such as combos, to this set.
   */
  public void addContributionItems(List<IContributionItem> items);

  /**
   * Primary action of this set.
   */
  public Action getPrimaryAction();

  /**
   * Secondary action of this set.
   */
  public Action getSecondaryAction();

  /**
   * Adds the contributions to the given action bars.
   * @param actionBars
   */
  public void fillActionBars(IActionBars actionBars);

  /**
   * Sets the editor this set contributes to.
   */
  public void setContext(RalletixEditor ralletixEditor);
}
