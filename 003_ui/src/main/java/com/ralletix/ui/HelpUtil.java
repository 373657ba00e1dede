package com.ralletix.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.Strings;

/**
 * Utility methods for dealing with context help.
 *
 */
public class HelpUtil {

    private HelpUtil() {
    }

    /**
     * Associate context help and key with control. Both setData("org.eclipse.swtbot.widget.key", key) and
     * org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem().setHelp(control, pluginId + "_" + key) are performed.
     * 
     * @param control
     *            control to set help and key on
     * @param pluginId
     *            plug-in ID to fully qualify the key
     * @param key
     *            short key value, without plugin ID or underscore
     */
    public static void setHelpAndKey(Control control, String pluginId, String key) {
        // set help using plugin id
        if (Strings.isNotEmpty(pluginId)) {
            // Help is set only with a non-empty plug-in ID, giving an ID such as "plugin_key"; the
            // test key below is set either way.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, pluginId + "_" + key);
        }
        // set key for test automation
        control.setData("org.eclipse.swtbot.widget.key", key);
    }
}
