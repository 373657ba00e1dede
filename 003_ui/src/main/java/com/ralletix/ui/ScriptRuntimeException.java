package com.ralletix.ui;

import com.ralletix.core.ConfigurationAction;

/**
 * Runtime exception raised for a {@link ConfigurationDocument}, with a message that describes the configuration
 * action concerned.
 */
class ScriptRuntimeException extends RuntimeException {

    /**
     * Serial version id
     */
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private ConfigurationDocument document;

    /**
     * Builds runtime exception with diagnostic details
     * 
     * @param configurationDocument document the action belongs to
     * @param updateExpression action described in the message
     */
    ScriptRuntimeException(ConfigurationDocument configurationDocument, ConfigurationAction updateExpression) {
        // The message is built from the document and action when the exception is created; the
        // document field is never set.
        super(configurationDocument.describeMissing(updateExpression));
    }
}
