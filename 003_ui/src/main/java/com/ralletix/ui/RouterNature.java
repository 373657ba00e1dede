package com.ralletix.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * The Ralletix router project nature.
 */
public class RouterNature implements IProjectNature {

    public static final String ID = "com.ralletix.ui.routers";

    public void configure() {
    }

    public void deconfigure() {
    }

    /**
     * Always returns null; setProject does not store the project.
     */
    public IProject getProject() {
        return null;
    }

    public void setProject(IProject project) {
    }

    /**
     * Adds the Ralletix router nature to a given project. The project description is only
     * updated when the workspace accepts the resulting nature set.
     * 
     * @param project
     *            project receiving this nature
     * @return the result of validating the new nature set
     */
    public static IStatus addNature(IProject project) throws CoreException {
        // Appends ID to the existing nature ids without checking for duplicates, so calling this
        // twice gives a set with ID listed twice for validation.
        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        String[] newNatures = new String[natures.length + 1];

        System.arraycopy(natures, 0, newNatures, 0, natures.length);
        newNatures[natures.length] = ID;

        // Validation runs before the description is touched, so a rejected set leaves the project
        // unchanged.
        IStatus status = project.getWorkspace().validateNatureSet(newNatures);

        // Only an OK code saves the description; any other status is returned to the caller with
        // nothing written.
        if (status.getCode() == IStatus.OK) {
            description.setNatureIds(newNatures);
            // A null progress monitor is passed here, so no progress is reported.
            project.setDescription(description, null);
        }

        return status;
    }
}
