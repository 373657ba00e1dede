package com.ralletix.ui;

/**
 * Re-registers the owner's help listener on its current viewer. Posted with
 * {@code Display.asyncExec(Runnable)} after the outstanding results have been refreshed.
 */
class ResultsRefreshTask implements Runnable {
    
    private RouterNavigatorHelp owner;

    ResultsRefreshTask(RouterNavigatorHelp navigatorHelp) {
        owner = navigatorHelp;
    }

    @Override
    public void run() {
        
        // Removing first keeps the viewer from holding the listener twice.
        owner.unregisterHelpListener();
        
        owner.registerHelpListener(owner.viewer);
    }
    
}
