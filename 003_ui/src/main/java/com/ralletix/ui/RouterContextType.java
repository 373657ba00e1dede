/*
 * Template context type with id "router" that declares the variables router templates may use:
 * address, login user and password, the CLI and file transfer methods, and the log directory.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.templates.TemplateContextType;

public class RouterContextType extends TemplateContextType
{
    public final static String CONTEXT_ID = "router";

    public RouterContextType()
    {
        super(CONTEXT_ID, "Router");

        // Each resolver registers a variable name with its description; RouterVariableResolver
        // adds no behaviour of its own.
        addResolver(new RouterVariableResolver("address", "Target hostname/IP address"));
        addResolver(new RouterVariableResolver("userName", "Login user"));
        addResolver(new RouterVariableResolver("password", "Login password"));
        addResolver(new RouterVariableResolver("cliConnectionMethod",
                "CLI connection method - telnet or ssh"));
        addResolver(new RouterVariableResolver("fileTransferMethod",
                "File transfer method - ftp or sftp"));
        addResolver(new RouterVariableResolver("logs", "Router logs directory"));
    }
}
