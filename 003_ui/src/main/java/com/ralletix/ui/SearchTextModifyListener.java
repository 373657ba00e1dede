package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import com.ralletix.core.Strings;

/**
 * Disables or enables "OK" button if the text to search for is empty or not
 */
class SearchTextModifyListener implements ModifyListener {

    /**
     * Current search page. See {@link ConfigurationSearchPage}
     */
    private ConfigurationSearchPage page;
    
    /**
     * Constructor
     * @param page to associate listener with
     */
    SearchTextModifyListener(final ConfigurationSearchPage page) {
        this.page = page;
    }

    /**
     * Disables or enables "OK" button if the text to search for is empty or not
     * Uses {@link Strings} static method call to check for text emptiness.
     * 
     * {@inheritDoc}
     */
    public void modifyText(final ModifyEvent event) {
        // The OK button stays disabled while the search text is empty. This runs on every edit and
        // on programmatic setText.
        this.page.container.setPerformActionEnabled(
                Strings.isNotEmpty(this.page.searchCombo.getCombo().getText()));
    }
}
