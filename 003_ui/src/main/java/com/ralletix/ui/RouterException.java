package com.ralletix.ui;

/**
 * An exception describing a {@link RouterProblem}.
 */
public class RouterException extends com.ralletix.core.MessageException {

    private static final long serialVersionUID = 1L;

    /**
     * Not set by the constructor; it stays null unless setRouterId is called.
     */
    private String routerId;
    
    RouterException(com.ralletix.core.ErrorCode problem, Object... args) {
        super(problem, args);
    }

    /**
     * Gets the router identifier that triggered this exception. If known.
     * @return the router id or null
     */
    public String getRouterId() {
        return routerId;
    }

    /**
     * Sets the router id that triggered this exception - if known.
     * @param routerId the router id
     */
    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

}
