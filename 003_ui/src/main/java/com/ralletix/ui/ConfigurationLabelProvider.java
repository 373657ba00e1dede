/*
 * Supplies images and styled labels for configuration targets in the common navigator. getText and
 * getStyledText take the same path, so both show the same words. Any element that is not a target
 * gets the GREEN_DOT image, no text and no description.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.Strings;

public class ConfigurationLabelProvider
        extends BaseLabelProvider
        implements IStyledLabelProvider, ICommonLabelProvider {

    /**
     * Uses the target's own image id when it is not empty; otherwise it falls back to the registry
     * entry keyed GREEN_DOT.
     */
    @Override
    public Image getImage(final Object part) {
        if (part instanceof ConfigurationTarget) {
            final ConfigurationTarget configurationTarget = (ConfigurationTarget)part;
            final String imageId = configurationTarget.getImageId();

            if (Strings.isNotEmpty(imageId)) {
                return RalletixUi.getDefault().getImageRegistry().get(imageId);
            }
        }
        return RalletixUi.getDefault().getImageRegistry().get("GREEN_DOT");
    }

    @Override
    public String getText(final Object part) {

        final StyledString styledLabel = getStyledText(part);
        if (styledLabel != null) {
            return styledLabel.getString();
        }

        return null;
    }

    /**
     * Starts from the part's styled label if it is a CommitAwarePart that supplies one, and from
     * getLabel otherwise. It then appends " - " in qualifier style and the first piece of the
     * split description in counter style. An empty description, or one that splits into nothing,
     * adds no suffix.
     */
    @Override
    public StyledString getStyledText(final Object part) {

        if (part instanceof ConfigurationTarget) {
            final ConfigurationTarget target = (ConfigurationTarget)part;
            final StyledString styledLabel = new StyledString();

            StyledString delegateLabel = null;
            if (target instanceof CommitAwarePart) {
                delegateLabel = ((CommitAwarePart)target).getStyledLabel();
            }

            if (delegateLabel != null) {
                styledLabel.append(delegateLabel);

            } else {
                styledLabel.append(target.getLabel());
            }

            final String description = target.getDescription();
            if (Strings.isNotEmpty(description)) {
                final String[] parts = Strings.split(description, true);
                if (parts.length > 0) {
                    styledLabel.append(" - ", StyledString.QUALIFIER_STYLER);
                    styledLabel.append(parts[0], StyledString.COUNTER_STYLER);
                }
            }

            return styledLabel;
        }

        return null;
    }

    @Override
    public void restoreState(final IMemento aMemento) {
    }

    @Override
    public void saveState(final IMemento aMemento) {
    }

    @Override
    public void init(final ICommonContentExtensionSite anaConfig) {
    }

    /**
     * Returns the target's name, not the text from its getDescription.
     */
    @Override
    public String getDescription(final Object anElement) {
        if (anElement instanceof ConfigurationTarget) {
            return ((ConfigurationTarget)anElement).getName();
        }
        return null;
    }
}
