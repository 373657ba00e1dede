/*
 * Toolbar action with a drop-down whose default run opens the pane's command in its own view or a
 * detached one, as chosen by the DetachedRouterCommandView preference. It listens to the
 * preference store, so its label and mode follow changes to that setting. Its drop-down lists the
 * pane's two open actions, and dispose releases both the menu and the listener.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.IUpdate;

class ViewMenuAction extends Action implements IMenuCreator,
                                               IPropertyChangeListener,
                                               IUpdate
{
    private Menu menu;
    private RouterCommandViewerPane pane;
    private boolean detached;

    ViewMenuAction(RouterCommandViewerPane pane)
    {
        super();
        this.pane = pane;
        setImageDescriptor(RalletixUi.getDefault().getImageRegistry()
                                   .getDescriptor("GO"));
        setMenuCreator(this);
        update();
        RalletixUi.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    }

    @Override
    public void run()
    {
        pane.openView(detached);
    }

    @Override
    public Menu getMenu(Menu parent)
    {
        // No menu is supplied when this action appears inside another menu.
        return null;
    }

    @Override
    public Menu getMenu(Control parent)
    {
        // A new menu is built on each request, and the previous one is disposed first so only one
        // exists at a time.
        if (menu != null)
        {
            menu.dispose();
        }

        menu = new Menu(parent);
        ToolBarUtil.addActionToMenu(menu, pane.ownViewAction);
        ToolBarUtil.addActionToMenu(menu, pane.detachedViewAction);
        return menu;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Changes to other preferences are ignored.
        if ("DetachedRouterCommandView".equals(event.getProperty()))
        {
            update();
        }
    }

    @Override
    public void update()
    {
        detached = RalletixUi.getDefault().getPreferenceStore()
                    .getBoolean("DetachedRouterCommandView");

        setText(detached ? "Show in &detached view"
                                         : ViewMessages.RouterCommandViewerPane_ShowInOwnView);
    }

    @Override
    public void dispose()
    {
        if (menu != null)
        {
            menu.dispose();
        }

        RalletixUi.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }
}
