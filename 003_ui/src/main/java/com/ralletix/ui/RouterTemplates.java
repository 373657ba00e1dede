/*
 * Singleton holding the template store and context type registry for external tool command lines,
 * both created lazily on first request. getTemplateStore builds the registry first, then a store
 * backed by the plug-in preference store, and loads it, turning a load failure into a UiException.
 * addDefaultTemplates adds PuTTY and FileZilla command templates to a given store when their
 * executables are found under the Windows program folders and no template of that name exists yet.
 */
package com.ralletix.ui;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Strings;

/**
 * Manage router templates. Router templates are associated with tools such as FileZilla and PuTTY and are externalized
 * as eclipse templates so that they can be customized.
 */
public class RouterTemplates
{
	private final static String TEMPLATE_STORE_ID = "com.ralletix.ui.externaltools.templates"; 
	/**
	 * Eager singleton; its store and registry are built on first use.
	 */
	private final static RouterTemplates INSTANCE = new RouterTemplates();
    private final static Logger logger = LoggerFactory.getLogger(RouterTemplates.class);
	private TemplateStore templateStore;
    private ContextTypeRegistry contextTypeRegistry;

	private RouterTemplates()
	{
	}
	
	public static RouterTemplates getInstance()
	{
		return INSTANCE;
	}
	
	public TemplateStore getTemplateStore()
	{
		if (templateStore == null)
		{
		    // The store is built around the registry, so getContextTypeRegistry is called first to
		    // create it on demand.
		    templateStore = new RestorableTemplateStore(getContextTypeRegistry(),
		            RalletixUi.getDefault().getPreferenceStore(), TEMPLATE_STORE_ID);
		    
            try
            {
                templateStore.load();
            }
            catch (IOException e)
            {
                RalletixUi.log(logger, LogLevel.ERROR, e);
                // The IOException from loading is logged, then rethrown as a UiException that
                // carries the formatted cause as its message argument.
                throw new UiException(UiMessage.EXTERNALTOOLS_TEMPLATE_LOAD_FAILURE, e,
                        new Object[] {ExceptionFormatter.format(e)});
            }
		}
		
		return templateStore;
	}
	
	public ContextTypeRegistry getContextTypeRegistry()
	{
	    if (contextTypeRegistry == null)
	    {
	        contextTypeRegistry = new ContributionContextTypeRegistry();
	        // Only the router context type is registered, so stored templates must use
	        // RouterContextType.CONTEXT_ID.
	        contextTypeRegistry.addContextType(new RouterContextType());
	    }
	    
	    return contextTypeRegistry;
	}

	public void addDefaultTemplates(final TemplateStore store)
	{
	    // add PuTTY and FileZilla
	    String programFiles = System.getenv("ProgramFiles");
	    // Either environment variable may be unset and yield null; addTemplateIfPresent skips null
	    // or empty entries.
	    String programFilesX86 = System.getenv("ProgramFiles(x86)");
	    // Each pattern's %s becomes the quoted absolute path of the executable, while the ${...}
	    // variables are left for the router context to fill.
	    addTemplateIfPresent(new String[] {programFiles, programFilesX86}, "PuTTY",
                         "Start PuTTY", "PuTTY", "putty.exe",
                         "\"%s\" ${address} -l ${userName} -pw ${password}", store);
	    addTemplateIfPresent(new String[] {programFiles, programFilesX86}, "FileZilla",
	                         "Start FileZilla", "FileZilla FTP Client", "filezilla.exe",
	                         "\"%s\" ${fileTransferMethod}://${userName}:${password}@${address}", store);
	}
	
	private static void addTemplateIfPresent(final String[] paths, final String name,
	        final String description, final String folder, final String executable,
	        final String pattern, final TemplateStore store)
	{
        // An existing template with this name is never replaced.
        if (store.findTemplate(name) == null)
        {
            // Folders are tried in order, ProgramFiles then ProgramFiles(x86). A folder yields a
            // template only if path, then folder, then executable exists as a file path.
            for (String path : paths)
            {
                if (Strings.isNotEmpty(path))
                {
                    File folderFile = new File(path, folder);
                    File exeFile = new File(folderFile, executable);
                    if (exeFile.exists())
                    {
                        // For example, an executable at C:\Apps\PuTTY\putty.exe gives
                        // "C:\Apps\PuTTY\putty.exe" ${address} -l ${userName} -pw ${password},
                        // with the path in quotes.
                        String commandLine = String.format(pattern, exeFile.getAbsolutePath());
                        // The final true marks the template auto-insertable, and the true passed
                        // to TemplatePersistenceData marks it enabled.
                        Template template = new Template(name, description, RouterContextType.CONTEXT_ID,
                                commandLine, true);
                        store.add(new TemplatePersistenceData(template, true));
                    }
                }
            }
        }
	}
}
