/*
 * Decorates a workspace resource by forwarding each IResource call to the resource given at
 * construction, while resources reached through it are passed through wrap so callers see wrapper
 * objects instead of raw ones. wrap picks a hook by resource type (root, project, folder, file),
 * and the hooks build WorkspaceRootWrapper, ProjectWrapper, FolderWrapper or FileWrapper.
 * Subclasses override those hooks to swap in their own wrapper classes. The array helpers apply
 * the same mapping element by element, and getParent is the only forwarded IResource method that
 * wraps its result.
 */
package com.ralletix.ui;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Declared abstract, so only subclasses are instantiated; each instance is bound to one non-null
 * delegate for its whole life.
 */
public abstract class ResourceWrapper implements IResource
{
   /**
    * Every forwarded call goes to this delegate, and because it is final a wrapper can never be
    * re-pointed at another resource.
    */
   private final IResource resource;
   
   protected ResourceWrapper(IResource resource)
   {
      // Rejecting null here keeps every forwarding method free of null checks, and the message
      // names the concrete subclass through getClass.
      if (resource==null) throw new NullPointerException(String.format("%s: missing resource",getClass().getSimpleName()));
      this.resource = resource;
   }
   
   /**
    * Hands back the raw resource for code that needs the underlying object rather than the
    * wrapper.
    */
   public IResource getWrappedResource() { return resource; }
   
   // org.eclipse.core.resources.IResource
   public Object getAdapter(Class adapter) { return resource.getAdapter(adapter); }
   public boolean contains(ISchedulingRule rule) { return resource.contains(rule); }
   public boolean isConflicting(ISchedulingRule rule) { return resource.isConflicting(rule); }   
   /**
    * Visitors are forwarded as is, so during traversal they receive the delegate's raw resources,
    * not wrappers.
    */
   public void accept(IResourceProxyVisitor visitor, int memberFlags) throws CoreException { resource.accept(visitor, memberFlags); }
   public void accept(IResourceProxyVisitor visitor, int depth, int memberFlags) throws CoreException { resource.accept(visitor, depth, memberFlags); }
   public void accept(IResourceVisitor visitor) throws CoreException { resource.accept(visitor); }
   public void accept(IResourceVisitor visitor, int depth, boolean includePhantoms) throws CoreException { resource.accept(visitor, depth, includePhantoms); }
   public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException { resource.accept(visitor, depth, memberFlags); }
   public void clearHistory(IProgressMonitor monitor) throws CoreException { resource.clearHistory(monitor); }
   public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException { resource.copy(destination, force, monitor); }
   public void copy(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException { resource.copy(destination, updateFlags, monitor); }
   public void copy(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException { resource.copy(description, force, monitor); }
   public void copy(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException { resource.copy(description, updateFlags, monitor); }
   public IMarker createMarker(String type) throws CoreException { return resource.createMarker(type); }
   public IResourceProxy createProxy() { return resource.createProxy(); }
   public void delete(boolean force, IProgressMonitor monitor) throws CoreException { resource.delete(force, monitor); }
   public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException { resource.delete(updateFlags, monitor); }
   public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException { resource.deleteMarkers(type, includeSubtypes, depth); }
   /**
    * Equality is decided by the delegate against the given object, so comparing a wrapper with its
    * own raw resource is answered by that resource's equals.
    */
   public boolean equals(Object obj) { return resource.equals(obj); }
   public boolean exists() { return resource.exists(); }
   public IMarker findMarker(long id) throws CoreException { return resource.findMarker(id); }
   public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException { return resource.findMarkers(type, includeSubtypes, depth); }
   public int findMaxProblemSeverity(String type, boolean includeSubtypes, int depth) throws CoreException { return resource.findMaxProblemSeverity(type, includeSubtypes, depth); }
   public String getFileExtension() { return resource.getFileExtension(); }
   public IPath getFullPath() { return resource.getFullPath(); }
   public long getLocalTimeStamp() { return resource.getLocalTimeStamp(); }
   public IPath getLocation() { return resource.getLocation(); }
   public URI getLocationURI() { return resource.getLocationURI(); }
   public IMarker getMarker(long id) { return resource.getMarker(id); }
   public long getModificationStamp() { return resource.getModificationStamp(); }
   public String getName() { return resource.getName(); }
   public IPathVariableManager getPathVariableManager() { return resource.getPathVariableManager(); }
   /**
    * Wrapping the parent keeps upward walks, such as ResourceUtil.getDepth climbing to ROOT,
    * inside wrapper types; getType is forwarded, so the depth counted is the same.
    */
   public IContainer getParent() { return wrap(resource.getParent()); }
   public Map<QualifiedName,String> getPersistentProperties() throws CoreException { return resource.getPersistentProperties(); }
   public String getPersistentProperty(QualifiedName key) throws CoreException { return resource.getPersistentProperty(key); }
   /**
    * The project is returned unwrapped, unlike getParent.
    */
   public IProject getProject() { return resource.getProject(); }
   public IPath getProjectRelativePath() { return resource.getProjectRelativePath(); }
   public IPath getRawLocation() { return resource.getRawLocation(); }
   public URI getRawLocationURI() { return resource.getRawLocationURI(); }
   public ResourceAttributes getResourceAttributes() { return resource.getResourceAttributes(); }
   public Map<QualifiedName,Object> getSessionProperties() throws CoreException { return resource.getSessionProperties(); }
   public Object getSessionProperty(QualifiedName key) throws CoreException { return resource.getSessionProperty(key); }
   public int getType() { return resource.getType(); }
   public IWorkspace getWorkspace() { return resource.getWorkspace();}
   public boolean isAccessible() { return resource.isAccessible(); }
   public boolean isDerived() { return resource.isDerived(); }
   public boolean isDerived(int options) { return resource.isDerived(options); }
   public boolean isHidden() { return resource.isHidden(); }
   public boolean isHidden(int options) { return resource.isHidden(options); }
   public boolean isLinked() { return resource.isLinked(); }
   public boolean isVirtual() { return resource.isVirtual(); }
   public boolean isLinked(int options) { return resource.isLinked(options); }
   public boolean isLocal(int depth) { return resource.isLocal(depth); }
   public boolean isPhantom() { return resource.isPhantom(); }
   public boolean isReadOnly() { return resource.isReadOnly(); }
   public boolean isSynchronized(int depth) { return resource.isSynchronized(depth); }
   public boolean isTeamPrivateMember() { return resource.isTeamPrivateMember(); }
   public boolean isTeamPrivateMember(int options) { return resource.isTeamPrivateMember(options); }
   public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException { resource.move(destination, force, monitor); }
   public void move(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException { resource.move(destination, updateFlags, monitor); }
   public void move(IProjectDescription description, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException { resource.move(description, force, keepHistory, monitor); }
   public void move(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException { resource.move(description, updateFlags, monitor); }
   public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException { resource.refreshLocal(depth, monitor); }
   public void revertModificationStamp(long value) throws CoreException { resource.revertModificationStamp(value); }
   public void setDerived(boolean isDerived) throws CoreException { resource.setDerived(isDerived); }
   public void setDerived(boolean isDerived, IProgressMonitor monitor) throws CoreException { resource.setDerived(isDerived, monitor); }
   public void setHidden(boolean isHidden) throws CoreException { resource.setHidden(isHidden); }
   public void setLocal(boolean flag, int depth, IProgressMonitor monitor) throws CoreException { resource.setLocal(flag, depth, monitor); }
   public long setLocalTimeStamp(long value) throws CoreException { return resource.setLocalTimeStamp(value); }
   public void setPersistentProperty(QualifiedName key, String value) throws CoreException { resource.setPersistentProperty(key,value); }
   public void setReadOnly(boolean readOnly) { resource.setReadOnly(readOnly); }
   public void setResourceAttributes(ResourceAttributes attributes) throws CoreException { resource.setResourceAttributes(attributes); }
   public void setSessionProperty(QualifiedName key, Object value) throws CoreException { resource.setSessionProperty(key, value); }
   public void setTeamPrivateMember(boolean isTeamPrivate) throws CoreException { resource.setTeamPrivateMember(isTeamPrivate); }
   public void touch(IProgressMonitor monitor) throws CoreException { resource.touch(monitor); }
   
   /**
    * Each array helper allocates a result with the same component type and length as its input,
    * then fills it through wrapInto, so an empty input gives an empty result and a null array
    * throws at the length read.
    */
   protected IResource[] wrapResources(IResource[] resources)
   {
      IResource[] result = new IResource[resources.length];
      wrapInto(resources,result);
      return result;
   }
   
   /**
    * Containers may be projects, folders or the root; wrap dispatches each by its own type, and
    * every wrapper it returns for those kinds is an IContainer, so the stores into this array
    * succeed.
    */
   protected IContainer[] wrapContainers(IContainer[] containers)
   {
      IContainer[] result = new IContainer[containers.length];
      wrapInto(containers,result);
      return result;
   }   
   
   /**
    * Used by the root wrapper's getProjects, so each listed project comes back through
    * wrapProject.
    */
   protected IProject[] wrapProjects(IProject[] projects)
   {
      IProject[] result = new IProject[projects.length];
      wrapInto(projects,result);
      return result;
   }
   
   /**
    * Because the result is an IFile array, wrapFile must return an IFile; storing any other kind
    * here would throw ArrayStoreException.
    */
   protected IFile[] wrapFiles(IFile[] files)
   {
      IFile[] result = new IFile[files.length];
      wrapInto(files,result);
      return result;
   }   
   
   /**
    * All callers pass an into array of the same length as resources; slot i of the result holds
    * the wrapper for slot i of the input, so order and null slots carry over.
    */
   private void wrapInto(IResource[] resources, IResource[] into)
   {
      for (int i=0, len=resources.length; i<len; i++)
      {
         into[i] = wrap(resources[i]);
      }
   }
   
   /**
    * The unchecked cast holds when a resource's type code agrees with the interface it implements.
    * For example, an IFolder reports FOLDER, goes through wrapFolder and comes back as an IFolder,
    * which satisfies R.
    */
   @SuppressWarnings("unchecked")
   protected <R extends IResource> R wrap(R resource)
   {
      // Lookups such as getFileForLocation or the root's parent may yield no resource
      if (resource==null) return null;
      
      // Dispatch follows getType rather than instanceof, so the reported type code alone chooses
      // the hook.
      switch (resource.getType())
      {
         case IResource.ROOT:
            IWorkspaceRoot root = (IWorkspaceRoot) resource;
            return (R) wrapWorkspaceRoot(root);
         case IResource.PROJECT:
            IProject project = (IProject) resource;
            return (R) wrapProject(project);
         case IResource.FOLDER:
            IFolder folder = (IFolder) resource;
            return (R) wrapFolder(folder);
         case IResource.FILE:
            IFile file = (IFile) resource;
            return (R) wrapFile(file);
         default:
            // Any type code outside the four handled kinds fails fast instead of returning an
            // unwrapped resource.
            throw new IllegalArgumentException("Unexpected resource type: " + resource);
      }
   }
   
   /**
    * Factory hooks: overriding one changes the wrapper for that kind everywhere, because wrap and
    * every array helper route through these methods.
    */
   protected IWorkspaceRoot wrapWorkspaceRoot(IWorkspaceRoot root) { return new WorkspaceRootWrapper(root); }

   protected IProject wrapProject(IProject project) { return new ProjectWrapper(project); }  
   
   protected IFolder wrapFolder(IFolder folder) { return new FolderWrapper(folder); }
   
   protected IFile wrapFile(IFile file) { return new FileWrapper(file); }
}
