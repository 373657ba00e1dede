/*
 * Runs on the UI thread at workbench startup. It validates the license and, if that passes,
 * schedules the background StartupJob that initializes the core unless the bypass property is set.
 * On a license failure it logs the error and opens the license preference page instead.
 */
package com.ralletix.ui;

import com.ralletix.core.CoreConfiguration;
import com.ralletix.core.LicenseException;
import com.ralletix.core.License;
import com.ralletix.core.LogLevel;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

class DatabaseStartupRunnable implements Runnable {
    StartupInitializer owner;

    DatabaseStartupRunnable(StartupInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            License.validate();
        } catch (LicenseException e) {
            RalletixUi.log(null, LogLevel.ERROR, e);
            
            // throw up a license dialog
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                    RalletixUi.getActiveWorkbenchWindow().getShell(), 
                    LicensePreferencePage.PAGE_ID, null, null);
            dialog.open();
            // Returning skips the startup job completely; the dialog's outcome is not checked
            // here.
            return;
        }
        // The property defaults to false, so startup runs unless it is explicitly turned on.
        if (!CoreConfiguration.getInstance().getBooleanProperty("ralletix.bypassDatabaseStartup", false)) {
            (new StartupJob(this, "Ralletix startup")).schedule();
        }
    }
}
