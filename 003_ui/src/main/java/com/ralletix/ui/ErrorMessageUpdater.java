package com.ralletix.ui;

/**
 * Update the dialog's error message after job execution completes.
 */
class ErrorMessageUpdater implements Runnable {
    /**
     * Initialize.
     * 
     * @param fetcher the driving history fetcher
     * @param message the message to set
     */
    ErrorMessageUpdater(HistoryFetcher fetcher, String message) {
        this.fetcher = fetcher;
        this.message = message;
    }

    /** Reference to the history fetcher. */
    private HistoryFetcher fetcher;

    /** Message to display. */
    private final String message;

    @Override
    public void run() {
        // Runs on the UI thread; a null message removes any error shown on the page.
        fetcher.owner.setErrorMessage(this.message);
    }
}
