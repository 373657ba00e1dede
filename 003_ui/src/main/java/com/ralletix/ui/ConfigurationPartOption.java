package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StyledString;

import com.ralletix.core.CompletionProposal;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationOption;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.MessageInfo;

/**
 * A simple provider of completion proposal content from the ConfigurationPart
 * model.
 * 
 */
public class ConfigurationPartOption implements CompletionProposal, CommitAwarePart {

    private final ConfigElement configurationPart;
    private boolean direct;
    private StyledString styledLabel;

    /**
     * Constructor.
     *
     * @param configurationPart
     *            the model data
     * @param direct
     *            whether the input exactly matches the label
     * @param styledLabel
     *            the label to show, or null for the part's own label
     */
    public ConfigurationPartOption(ConfigElement configurationPart, boolean direct, StyledString styledLabel) {
        if (configurationPart == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing part");
        }
        this.configurationPart = configurationPart;
        // Reported by isExactMatch, while isDirect always returns true.
        this.direct = direct;
        this.styledLabel = styledLabel;
    }

    /**
     * @return the wrapped configuration part
     */
    public ConfigElement getConfigurationPart() {
        return this.configurationPart;
    }

    @Override
    public String getLabel() {
        if (styledLabel != null) {
            // The styled label's plain text takes precedence over the part's own label.
            return styledLabel.getString();
        } else {
            return this.configurationPart.getLabel();
        }
    }

    @Override
    public String getDescription() {
        return this.configurationPart.getDescription();
    }

    /**
     * @return the part resolved by the wrapped configuration part
     */
    @Override
    public ConfigElement resolve(ConfigurationModel model) throws ConfigurationException {
        return this.configurationPart.resolve(model);
    }

    @Override
    public IFile getRouterFile() {
        // Always throws; callers must not ask completion options for a router file.
        throw new UnsupportedOperationException("ConfigurationPartCommandOption.getResourceFile() not supported");
    }

    @Override
    public String getPath() {
        // Always throws; callers must not ask completion options for a path.
        throw new UnsupportedOperationException("ConfigurationPartCommandOption.getDeviceType() not supported");
    }

    public String getCommandText() {
        return this.configurationPart.getCommandText();
    }

    public String getSecondaryCommandText() {
        return this.configurationPart.getSecondaryCommandText();
    }

    /**
     * @return the action of the wrapped configuration part for the given part
     */
    @Override
    public ConfigurationAction resolveLocation(ConfigElement part) {
        return this.configurationPart.actionFor(part);
    }

    @Override
    public StyledString getStyledLabel() {
        return styledLabel;
    }

    /**
     * A section shows the image of its kind; other parts have none.
     */
    @Override
    public String getImageId() {
        return this.configurationPart instanceof ConfigSection
            ? ((ConfigSection) this.configurationPart).getImageId() : null;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public MessageInfo validateDragOver(List<ConfigElement> source, ConfigurationOption target) {
        return UNEXPECTED_DRAG_DROP;
    }

    @Override
    public MessageInfo validateDrop(List<ConfigElement> source, ConfigurationOption target) {
        return UNEXPECTED_DRAG_DROP;
    }

    @Override
    public String getName() {
        return this.configurationPart.getLabel();
    }

    @Override
    public boolean isDirect() {
        // Always true, regardless of the direct flag given to the constructor.
        return true;
    }

    @Override
    public boolean isExactMatch() {
        return direct;
    }
}
