/*
 * Shows a ConfigElement as a read-only property sheet source. Fixed descriptors cover the label,
 * edit path, inactive and protected flags, declaration path and file; the last two appear only in
 * expert mode. Contributors in a static map shared by all instances add more properties, whose
 * values are nested property sources for the same element. Setting and resetting do nothing and
 * isPropertySet reports unset, so the sheet cannot change the element.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.Keyword;

public class ConfigurationPropertySource implements IPropertySource {

    /**
     * These keys are both the descriptor ids and the ids matched in getPropertyValue, so the two
     * must stay in step.
     */
    public static final String LABEL = "label";
    public static final String EDIT_PATH_KEY = "editPath";
    public static final String INACTIVE_KEY = "inactive";
    public static final String PROTECTED_KEY = "protected";
    public static final String DECLARATION_PATH_KEY = "declarationPath";
    public static final String FILE = "file";

    private static final IPropertyDescriptor LABEL_DESCRIPTOR =
            new PropertyDescriptor(LABEL, "Label");

    private static final IPropertyDescriptor EDIT_PATH_DESCRIPTOR =
            new PropertyDescriptor(EDIT_PATH_KEY, "Edit Path");

    private static final IPropertyDescriptor INACTIVE_DESCRIPTOR =
            new PropertyDescriptor(INACTIVE_KEY, "Inactive");

    private static final IPropertyDescriptor PROTECTED_DESCRIPTOR =
            new PropertyDescriptor(PROTECTED_KEY, "Protected");

    /**
     * The static block below marks this descriptor with the expert filter flag, so the property
     * sheet hides it unless expert properties are shown.
     */
    private static final IPropertyDescriptor DECLARATION_PATH_DESCRIPTOR =
             new PropertyDescriptor(DECLARATION_PATH_KEY, "Declaration Path");

    static {
        ((PropertyDescriptor) DECLARATION_PATH_DESCRIPTOR).setFilterFlags(
                new String[]{IPropertySheetEntry.FILTER_ID_EXPERT});
    }

    private static final IPropertyDescriptor FILE_DESCRIPTOR =
            new PropertyDescriptor(FILE, "In File");

    private static final IPropertyDescriptor[] ALL_DESCRIPTORS =
            new IPropertyDescriptor[] {
                    LABEL_DESCRIPTOR,
                    EDIT_PATH_DESCRIPTOR,
                    INACTIVE_DESCRIPTOR,
                    PROTECTED_DESCRIPTOR,
                    DECLARATION_PATH_DESCRIPTOR,
                    FILE_DESCRIPTOR
                    };

    /**
     * Drops the last two entries, declaration path and file, and keeps the first four. Reordering
     * ALL_DESCRIPTORS changes what basic mode shows.
     */
    private static final IPropertyDescriptor[] BASIC_DESCRIPTORS =
            Arrays.copyOf(ALL_DESCRIPTORS, ALL_DESCRIPTORS.length - 2);

    /**
     * Keyed by each contributor's descriptor id; a later registration with the same id replaces
     * the earlier one for every instance.
     */
    private final static Map<Object, PropertyDescriptorProvider> sourceContributors =
            new HashMap<Object, PropertyDescriptorProvider>();

    private final ConfigElement part;
    private final boolean expertMode;

    public ConfigurationPropertySource(final ConfigElement part, final boolean expertMode) {
        super();

        if (part == null) {
            throw new NullPointerException(getClass().getSimpleName()+": missing part");
        }

        this.part = part;
        this.expertMode = expertMode;
    }

    @Override
    public Object getEditableValue() {
        return null;
    }

    @Override
    public IPropertyDescriptor[] getPropertyDescriptors() {
        final List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

        if (expertMode) {
            descriptors.addAll(Arrays.asList(ALL_DESCRIPTORS));
        } else {
            descriptors.addAll(Arrays.asList(BASIC_DESCRIPTORS));
        }

        descriptors.addAll(contributedDescriptors());

        // The array's component type is PropertyDescriptor, so every contributed descriptor must
        // be a PropertyDescriptor or toArray throws ArrayStoreException.
        return descriptors.toArray(new PropertyDescriptor[descriptors.size()]);
    }

    @Override
    public Object getPropertyValue(final Object id) {
        if (LABEL.equals(id)) {
            return part.getLabel();

        } else if (EDIT_PATH_KEY.equals(id)) {
            return part.getEditPath();

        } else if (INACTIVE_KEY.equals(id)) {
            return part.isInactive();

        } else if (PROTECTED_KEY.equals(id)) {
            return part.isProtected();

        } else if (DECLARATION_PATH_KEY.equals(id)) {
            return getDeclarationPathValue();

        } else if (FILE.equals(id)) {
            return part.getSource().getLocation().getPath();

        } else if (sourceContributors.containsKey(id)) {
            // Contributor ids are checked after the built-in keys, so a contributor registered
            // under a built-in key is never reached here.
            return contributorSourceFor(id);

        } else {
            return null;
        }
    }

    /**
     * Uses the explicit declaration path first. Failing that, the derived path P is shown as "P
     * (derived)"; with neither, the value is null.
     */
    private Object getDeclarationPathValue() {
        final Keyword declarationPath = part.getDeclarationPath();
        if (declarationPath != null) {
            return declarationPath.getFullPath();
        } else {
            final Keyword derivedPath = part.getDerivedDeclarationPath();
            if (derivedPath != null) {
                return derivedPath.getFullPath() + " (derived)";
            }
        }

        return null;
    }

    /**
     * Adds only the descriptors of contributors that return a source for this element. The order
     * follows the HashMap's iteration.
     */
    private List<IPropertyDescriptor> contributedDescriptors() {
        final List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

        for (PropertyDescriptorProvider contributor : sourceContributors.values()) {
            final IPropertySource source = contributor.getPropertySource(part);
            if (source != null) {
                descriptors.add(contributor.getPropertyDescriptor());
            }
        }

        return descriptors;
    }

    /**
     * Returns null when no contributor is registered for the id, or when it has no source for this
     * element.
     */
    private Object contributorSourceFor(final Object propertyId) {
        Object propertySource = null;
        final PropertyDescriptorProvider contributor = sourceContributors.get(propertyId);
        if (contributor != null) {
            final IPropertySource source = contributor.getPropertySource(part);
            if (source != null) {
                propertySource = source;
            }
        }

        return propertySource;
    }

    @Override
    public boolean isPropertySet(final Object id) {
        return false;
    }

    @Override
    public void resetPropertyValue(final Object id) {
    }

    @Override
    public void setPropertyValue(final Object id, final Object value) {
    }

    public static void registerContributor(final PropertyDescriptorProvider aContribution) {
        synchronized (sourceContributors) {
            sourceContributors.put(
                    aContribution.getPropertyDescriptor().getId(), aContribution);
        }
    }
}
