/*
 * Wraps an IProject and forwards project calls (lifecycle, builds, descriptions, natures, build
 * configurations and snapshots) to the held project, returning their results unwrapped. Name-based
 * getFile and getFolder pass their handles through wrap. The referenced and referencing project
 * arrays go through wrapProjects, so navigating from a project yields values produced by the
 * wrapping helpers. getContainer returns the typed project field, so getWrappedResource reports
 * the project.
 */
package com.ralletix.ui;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentTypeMatcher;

public class ProjectWrapper extends ContainerWrapper implements IProject {

  /**
   * The same object as the superclass's container field, kept typed as IProject so project-only
   * methods can be called directly.
   */
  private final IProject project;

  protected ProjectWrapper(IProject project) {
    super(project);
    this.project = project;
  }

  /**
   * The typed accessor for the held project; getContainer returns it.
   */
  public IProject getProject2() {
    return this.project;
  }

  @Override
  public void build(int kind, String builderName, Map<String, String> args,
      IProgressMonitor monitor) throws CoreException {
    // builderName picks one builder, and args are passed through untouched; no build result comes
    // back to the caller.
    project.build(kind, builderName, args, monitor);
  }

  @Override
  public void build(int kind, IProgressMonitor monitor) throws CoreException {
    project.build(kind, monitor);
  }

  @Override
  public void build(IBuildConfiguration config, int kind,
      IProgressMonitor monitor) throws CoreException {
    project.build(config, kind, monitor);
  }

  @Override
  public void close(IProgressMonitor monitor) throws CoreException {
    // Closing acts on the held project; wrappers obtained earlier still refer to the same handles.
    project.close(monitor);
  }

  @Override
  public void create(IProjectDescription description, IProgressMonitor monitor)
      throws CoreException {
    // The three create overloads differ only in whether a description and update flags are
    // supplied; each goes straight to the delegate.
    project.create(description, monitor);
  }

  @Override
  public void create(IProgressMonitor monitor) throws CoreException {
    project.create(monitor);
  }

  @Override
  public void create(IProjectDescription description, int updateFlags,
      IProgressMonitor monitor) throws CoreException {
    project.create(description, updateFlags, monitor);
  }

  @Override
  public void delete(boolean deleteContent, boolean force,
      IProgressMonitor monitor) throws CoreException {
    // deleteContent and force are passed through unchanged; the delegate decides whether files on
    // disk are removed.
    project.delete(deleteContent, force, monitor);
  }

  @Override
  public IBuildConfiguration getActiveBuildConfig() throws CoreException {
    return project.getActiveBuildConfig();
  }

  @Override
  public IBuildConfiguration getBuildConfig(String name) throws CoreException {
    return project.getBuildConfig(name);
  }

  @Override
  public IBuildConfiguration[] getBuildConfigs() throws CoreException {
    return project.getBuildConfigs();
  }

  @Override
  public IContentTypeMatcher getContentTypeMatcher() throws CoreException {
    return project.getContentTypeMatcher();
  }

  @Override
  public IProjectDescription getDescription() throws CoreException {
    // Changes made to the returned description take effect only when passed back through
    // setDescription.
    return project.getDescription();
  }

  @Override
  public IFile getFile(String name) {
    // The name is resolved relative to the project root, and the handle is wrapped like the
    // container lookups.
    return ProjectWrapper.this.wrap(project.getFile(name));
  }

  @Override
  public IFolder getFolder(String name) {
    return wrap(project.getFolder(name));
  }

  @Override
  public IProjectNature getNature(String natureId) throws CoreException {
    // Nature objects are not resources, so they are returned unwrapped.
    return project.getNature(natureId);
  }

  @Override
  public void clearCachedDynamicReferences() {
    project.clearCachedDynamicReferences();
  }

  @Override
  public String getDefaultLineSeparator() throws CoreException {
    return project.getDefaultLineSeparator();
  }

  @Override
  public IPath getWorkingLocation(String id) {
    return project.getWorkingLocation(id);
  }

  @Override
  public IProject[] getReferencedProjects() throws CoreException {
    // The whole array is converted in one call to wrapProjects; a CoreException from the delegate
    // propagates.
    return wrapProjects(project.getReferencedProjects());
  }

  @Override
  public IProject[] getReferencingProjects() {
    // Same conversion as getReferencedProjects, but this delegate call throws no checked
    // exception.
    return wrapProjects(project.getReferencingProjects());
  }

  @Override
  public IBuildConfiguration[] getReferencedBuildConfigs(String configName,
      boolean includeMissing) throws CoreException {
    // Build configurations are returned as the delegate gives them, without wrapping.
    return project.getReferencedBuildConfigs(configName, includeMissing);
  }

  @Override
  public boolean hasBuildConfig(String configName) throws CoreException {
    return project.hasBuildConfig(configName);
  }

  @Override
  public boolean hasNature(String natureId) throws CoreException {
    return project.hasNature(natureId);
  }

  @Override
  public boolean isNatureEnabled(String natureId) throws CoreException {
    return project.isNatureEnabled(natureId);
  }

  @Override
  public boolean isOpen() {
    return project.isOpen();
  }

  @Override
  public void loadSnapshot(int options, URI snapshotLocation,
      IProgressMonitor monitor) throws CoreException {
    // options and snapshotLocation are passed through unchanged; the same holds for saveSnapshot
    // below.
    project.loadSnapshot(options, snapshotLocation, monitor);
  }

  @Override
  public void open(int updateFlags, IProgressMonitor monitor)
      throws CoreException {
    project.open(updateFlags, monitor);
  }

  @Override
  public void open(IProgressMonitor monitor) throws CoreException {
    project.open(monitor);
  }

  @Override
  public void saveSnapshot(int options, URI snapshotLocation,
      IProgressMonitor monitor) throws CoreException {
    project.saveSnapshot(options, snapshotLocation, monitor);
  }

  @Override
  public void setDescription(IProjectDescription description,
      IProgressMonitor monitor) throws CoreException {
    project.setDescription(description, monitor);
  }

  @Override
  public void setDescription(IProjectDescription description,
      int updateFlags, IProgressMonitor monitor) throws CoreException {
    project.setDescription(description, updateFlags, monitor);
  }

  @Override
  public void move(IProjectDescription description, boolean force,
      IProgressMonitor monitor) throws CoreException {
    // The project is moved according to the given description; the held handle keeps its old path
    // afterwards.
    project.move(description, force, monitor);
  }

  @Override
  public IContainer getContainer() {
    // Overrides ContainerWrapper's getter, so getWrappedResource reports the held project.
    return getProject2();
  }

}
