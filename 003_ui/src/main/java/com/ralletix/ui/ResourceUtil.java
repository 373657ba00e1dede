package com.ralletix.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ResourceUtil
{
   private ResourceUtil()
   {
      
   }
   
   /**
    * Counts parent steps up to the workspace root, so the root has depth 0, a project 1 and a file
    * in a project folder 3. The resource must sit under a root, or getParent eventually returns
    * null and this throws.
    */
   public static int getDepth(IResource resource)
   {
      int depth = 0;
      
      while (IResource.ROOT != resource.getType())
      {
         resource = resource.getParent();
         depth++;
      }
      
      return depth;
   }
   
   /**
    * The size is read from the resource location in the local file system, or 0 when the resource
    * has no local location.
    */
   public static long getFileSize(IFile file) { return file.getLocation() == null ? 0 : file.getLocation().toFile().length(); }
   public static File toRelativeFile(IResource file) { return file.getFullPath().makeRelative().toFile(); }
}
