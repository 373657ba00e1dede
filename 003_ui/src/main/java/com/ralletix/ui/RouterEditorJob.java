package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.ralletix.core.ConfigurationParser;

/**
 * Opens a router editor for the launched path.
 * 
 */
public class RouterEditorJob extends RouterEditorLauncher {

   /**
    * Resolves the router for the launched path and opens its editor.
    */
   @Override
   public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      // Two units of work: one for creating the manager and one for opening the editor.
      try {
         SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
         RouterManager routerManager = RouterManager.createInstance(subMonitor.newChild(1));
         Router router = routerManager.getRouterForPath(getPath());
         subMonitor.setWorkRemaining(1);
         setResult(EditRouterProxy.openEditorFor(router, null, null, subMonitor));
      }
      catch (Exception e) {
         throw new InvocationTargetException(e);
      }
   }

   /**
    * Opens the router editor for the given router.
    * 
    * @param router
    * @param configParser
    * @param monitor
    * @return the editor
    */
   public static RalletixEditor openRouterEditor(Router router, ConfigurationParser configParser,
      IProgressMonitor monitor) throws CoreException
   {
      return EditRouterProxy.openEditorFor(router, configParser, null, monitor);
   }

   public static RalletixEditor openFileEditor(IFile file, String lineAndChar,
   IProgressMonitor monitor)
   {
      return EditRouterProxy.openEditorForFile(file, lineAndChar, null, monitor);
   }

   public static RalletixEditor openPathEditor(IPath path, String lineAndChar,
   IProgressMonitor monitor) throws InterruptedException
   {
      return EditRouterProxy.openEditorForPath(path, lineAndChar, null, monitor);
   }
}
