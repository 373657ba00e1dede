/*
 * Adapts a file text search scope to the generic TextSearchScope API, forwarding roots, proxy
 * checks and file evaluation to the wrapped scope. Containment of a resource is computed here from
 * the roots, and the description is replaced by a router name when the scope is a single router
 * file.
 */
package com.ralletix.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

public class SearchScopeWrapper extends TextSearchScope
{
   private static final Logger logger = LoggerFactory.getLogger(SearchScopeWrapper.class);
   
   private final FileTextSearchScope scope;
   
   public SearchScopeWrapper(FileTextSearchScope scope)
   {
      if (scope==null) throw new NullPointerException(String.format("%s: missing searchScope",getClass().getSimpleName()));
      this.scope    = scope;
   }
   
   public IResource[] getRoots() { return scope.getRoots(); }
   
   public boolean contains(IResourceProxy resource) { return scope.contains(resource); }
   
   public boolean contains(IResource resource)
   {
      List<IResource> roots = Arrays.asList(getRoots());
      
      // Iterate to the root and test for containment at each level starting with the specified resource...
      for (IResource res = resource; null!=res; res = res.getParent())
      {
         // Example: with root /proj/src, the file /proj/src/a/B.java is tested, then /proj/src/a,
         // then /proj/src, which matches. A file under /other climbs past the workspace root to a
         // null parent and returns false.
         if (roots.contains(res))
         {
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * Gets a description of the scope.
    * 
    * @return a description of the scope
    */
   public String getDescription()
   {
      IResource[] roots = scope.getRoots();
      
      // Only a scope with exactly one root that is a file can get a router name; multi-root,
      // folder and project scopes keep the wrapped description.
      if (1==roots.length)
      {
         IResource root = roots[0];
         if (IResource.FILE == root.getType())
         {
            IFile file = (IFile) root;
            try
            {
               if (RouterManager.isRouterFile(file))
               {
                  return RouterManager.getOrDiscoverInstance().getRouterForFile(file).getName();
               }   
            }
            catch (CoreException e)
            {
               // A lookup failure is logged and falls through to the wrapped scope's description,
               // so getDescription never throws CoreException.
               LogUtil.logError(logger,e);
            }
         }
      }
      
      return scope.getDescription();
   }
   
   public IFile[] evaluateFilesInScope(MultiStatus status) { return scope.evaluateFilesInScope(status); }
   
   @Override
   public String toString() { return scope.toString(); }
}
