package com.ralletix.ui;

public enum RouterProblem implements com.ralletix.core.ErrorCode {
    
    /**
     * The arguments fill the %s placeholders in order, so the format arguments must match this
     * order.
     */
    EXISTING_ROUTER_ID( "Router with Router ID \"%s\" already in workspace at %s" ),
    
    DUPLICATE_ROUTER_ID( "More than one router with Router ID \"%s\" found in the workspace: %s" ),
    
    DUPLICATE_ROUTER_FILE( "Router file %s already in workspace - existing Router ID is \"%s\"" ),
    
    /**
     * Only this constant carries a help context id. The numeric code and short message are
     * accepted but not stored, so the short message comes from MessageDetails.
     */
    JUMP_HOST_LOOP(3, "Jump host %s has a routing loop back to itself", null, "com.ralletix.ui.jump_host_loop");

    private final com.ralletix.core.MessageDetails detail;
    
    RouterProblem(final String message) {
        this.detail = new com.ralletix.core.MessageDetails(message);
    }
    
    /**
     * errorCode and shortMessage are ignored; only message and helpContextId reach MessageDetails.
     */
    RouterProblem(final int errorCode, final String message, final String shortMessage, final String helpContextId) {
        this.detail = new com.ralletix.core.MessageDetails(message, null, helpContextId);
    }
    
    public final String getMessage() {
        return this.detail.getMessage();
    }

    public final String getShortMessage() {
        return this.detail.getShortMessage();
    }

    public final String getHelpContextId() {
        return this.detail.getHelpContextId();
    }

}
