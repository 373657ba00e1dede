/*
 * Offers completion proposals for a path into a local ConfigurationModel, typed as space-separated
 * section commands. getProposals looks up the sections matching the input and may retry with a
 * leading wildcard. When exactly one section matches, it proposes that section followed by its
 * child sections; otherwise it proposes each match. Each call resets lastInput and lastMessage,
 * which getLastInput and getLastMessage then report, so they reflect the most recent getProposals
 * call. Remote proposals, command parameters and pinned commands throw
 * UnsupportedOperationException, and dispose releases the cached text styles.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.ui.services.IDisposable;

import com.ralletix.core.ActionType;
import com.ralletix.core.CommandCatalog;
import com.ralletix.core.CommandEntry;
import com.ralletix.core.CommandLine;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CompletionProposal;
import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogUtil;
import com.ralletix.core.MarkedString;
import com.ralletix.core.PinStore;
import com.ralletix.core.PromptMessage;
import com.ralletix.core.Severity;
import com.ralletix.core.Strings;

/**
 * Identifies ralletix config commands and changes using the {@link ConfigurationModel}.
 * 
 */
public class ConfigurationCommandPrompter implements CommandCatalog, IDisposable {

    /**
     * Gets a marker from the configuration's identifier in the constructor, so log lines can be
     * told apart per configuration.
     */
    private final LogContext logger = new LogContext(getClass());

    private static final String SPACE = " ";

    /**
     * Holds the bold styler used by markLabel and is released in dispose.
     */
    private final TextStyles styleCache = new TextStyles();

    private final ConfigurationModel configuration;
    /**
     * Raw text of the latest getProposals call, or the section's full command path plus a space
     * after a drill-down; null before the first call.
     */
    private String lastInput;
    /**
     * Set only when the automatic wildcard retry found sections; cleared at the start of each
     * getProposals call.
     */
    private CoreErrorAdapter lastMessage;

    public ConfigurationCommandPrompter(ConfigurationModel configuration) {
        if (configuration == null) {
            throw new NullPointerException(this.getClass().getSimpleName()
                    + ": missing configuration");
        }
        this.configuration = configuration;
        this.logger.setMarker(LogUtil.createMarker(configuration.getIdentifier()));
    }

    /**
     * @throws UnsupportedOperationException - this prompter works offline only
     * @see com.ralletix.core.CommandCatalog#requestProposals(String, CommitConfirmSource, IProgressMonitor)
     */
    @Override
    public List<CompletionProposal> requestProposals(String requestPlanText,
            CommitConfirmSource commitPreference, IProgressMonitor monitor)
            throws UnsupportedOperationException {

        throw new UnsupportedOperationException(String.format("%s is offline only",
                this.getClass().getSimpleName()));
    }

    /**
     * @return false - the proposals come from the configuration, never from the device
     * @see com.ralletix.core.CommandCatalog#requiresJob(String)
     */
    @Override
    public boolean requiresJob(String text) {
        return false;
    }

    /**
     * @return the text as typed - a configuration path has no other form
     * @see com.ralletix.core.CommandCatalog#toDisplayText(String)
     */
    @Override
    public String toDisplayText(String text) {
        return text;
    }

    /**
     * @throws UnsupportedOperationException always - this prompter proposes no command parameters
     */
    @Override
    public void setCommand(CommandEntry command) {
        throw new UnsupportedOperationException(String.format("%s proposes no command parameters",
                this.getClass().getSimpleName()));
    }

    /**
     * @see com.ralletix.core.CommandCatalog#resolveAlias(String)
     */
    @Override
    public String resolveAlias(String text) {
        return text;
    }

    /**
     * @return the command text of the proposal's configuration part followed by a space
     */
    @Override
    public String getCompletionText(String text, CompletionProposal proposal) {
        // The cast assumes the proposal is a ConfigurationPartOption, the only kind getProposals
        // creates; any other type throws ClassCastException. The trailing space means that passing
        // the result back to getProposals drills down into the chosen section.
        return ((ConfigurationPartOption) proposal).getConfigurationPart().getCommandText() + SPACE;
    }

    /**
     * @see com.ralletix.core.CommandCatalog#getParentPrefix(String)
     */
    @Override
    public String getParentPrefix(String text) {
        // With a unique section match, the prefix is the parent's command path plus a space, or
        // empty when the section or its parent is negated. With no unique match, the last token of
        // the raw text is dropped instead.
        ConfigSection target = null;
        String input = text.trim();
        if (Strings.isNotEmpty(input)) {
            List<ConfigSection> found = this.configuration.findSections(input, true);
            if (found.size() == 1) {
                target = found.get(0);
            }
        } else {
            // Blank input stands for the whole configuration.
            target = this.configuration;
        }

        String result;
        if (target != null) {
            if (target.isNegated()) {
                result = "";
            }
            else {
                ConfigSection parent = target.getParent();
                if (parent.isNegated()) {
                    result = "";
                }
                else {
                    result = parent.getCommandPath() + SPACE;
                }
            }
        }
        else {
            CommandLine commandLine = new CommandLine(text);
            String[] parts = commandLine.getTokens();
            if (parts.length > 0) {
                // Keeps every token except the last, so for tokens a b c only a and b are joined
                // with spaces.
                String[] path = Arrays.copyOf(parts, parts.length - 1);
                result = Strings.join(Arrays.asList(path), "", SPACE, SPACE, "", "");
            }
            else {
                result = "";
            }
        }
        return result;
    }

    /**
     * @see com.ralletix.core.CommandCatalog#isCommandComplete(String)
     */
    @Override
    public boolean isCommandComplete(String commandText) {
        // Always false: no typed path counts as a complete command here.
        return false;
    }

    /**
     * @return the {@link CompletionProposal CompletionProposal}s for this configuration
     */
    @Override
    public List<CompletionProposal> getProposals(String text) {
        // The trimmed text is used for lookup, but lastInput keeps the raw text because a trailing
        // space decides the drill-down below.
        String input = text.trim();
        this.lastInput = text;
        this.lastMessage = null;
        ConfigSection target = null;
        List<ConfigSection> found = null;
        if (Strings.isNotEmpty(input)) {
            found = this.configuration.findSections(input, true);
            // When nothing matches and no wildcard was typed, the preference allows a retry with a
            // leading '* ', so 'eth0' becomes '* eth0'. The info message is set only if that retry
            // finds sections, and input keeps the wildcard form for marking labels.
            if (found.isEmpty() && !input.contains("*") &&
                    RalletixUi.getDefault().getPreferenceStore().getBoolean("GotoEditPathAutoWildcards")) {
                input = "* " + input;
                found = this.configuration.findSections(input, true);
                if (!found.isEmpty()) {
                    this.lastMessage = new PromptMessage(Severity.INFO, ActionType.PARSER,
                            String.format("Searching for: %s", input));
                }
            }
            // Only a unique match becomes the target; with several matches, or none, those found
            // sections are listed instead.
            if (found.size() == 1) {
                target = found.get(0);
            }
        } else {
            target = this.configuration;
        }

        List<CompletionProposal> proposals = new ArrayList<>();
        String prefix = "";
        if (target != null) {
            // A trailing space means the section was accepted (getCompletionText appends one). The
            // section's full path then becomes the input, and lastInput becomes that path plus a
            // space.
            if (text.endsWith(SPACE)) {
                // i.e., 'drill-down'
                input = target.getCommandPath();
                this.lastInput = input + SPACE;
            }
            // A negated target is not proposed itself, and with no '- ' prefix its children get
            // labels marked against the input.
            if (!target.isNegated()) {
                StyledString styledLabel = markLabel(target, input);
                // True only when the marked label text equals the input exactly;
                // ConfigurationPartOption reports it as isExactMatch.
                boolean direct = input.equals(styledLabel.toString());
                ConfigurationPartOption match = new ConfigurationPartOption(target, direct, styledLabel);
                proposals.add(match);
                // Once the target itself is listed, its children are shown with a '- ' decoration
                // instead of a marked label.
                prefix = "- ";
            }
            // found is replaced by the target's children, so the loop below lists children rather
            // than search matches.
            found = new ArrayList<>();
            for (ConfigElement child : target.getChildren()) {
                // the children of a section are sections
                found.add((ConfigSection) child);
            }
        }
        for (ConfigSection option : found) {
            StyledString styledLabel;
            if (Strings.isEmpty(prefix)) {
                styledLabel = markLabel(option, input);
            } else {
                styledLabel = new StyledString(prefix, StyledString.DECORATIONS_STYLER);
                styledLabel.append(option.getLabel());
            }
            ConfigurationPartOption match = new ConfigurationPartOption(option, false, styledLabel);
            proposals.add(match);
        }
        return proposals;
    }

    /**
     * Marks the given input in the {@code target}'s label.
     *
     * @param target
     * @param markedString the string to be marked - typically a truncated version of target.getCommandPath()
     * @return the styled result
     */
    private StyledString markLabel(ConfigSection target, String markedString) {
        // Makes the parts of the command path matched by markedString bold, leaving the rest of
        // the path plain.
        String fullLabel = target.getCommandPath();
        MarkedString input = new MarkedString();
        Strings.markMatches(fullLabel, markedString, input);
        StyledString styledString;
        // The unstyled tail can be cut off by length only when the marked text is a prefix of the
        // path. Otherwise the mismatch is logged and the plain path is shown.
        if (fullLabel.startsWith(input.toString())) {
            styledString = StyledStrings.toStyledString(input, this.styleCache.getBoldStyler());
            styledString.append(fullLabel.substring(input.length()));
        } else {
            this.logger.info("Unexpected markedString: {}\n  Expecting: {}", input.toString(), fullLabel);
            styledString = new StyledString(fullLabel);
        }

        return styledString;
    }

    /**
     * @see com.ralletix.core.CommandCatalog#getLastInput()
     */
    @Override
    public String getLastInput() {
        return this.lastInput;
    }

    /**
     * @see com.ralletix.core.CommandCatalog#getLastMessage()
     */
    @Override
    public CoreErrorAdapter getLastMessage() {
        return this.lastMessage;
    }

    /**
     * @throws UnsupportedOperationException always
     */
    @Override
    public PinStore getPinStore() {
        throw new UnsupportedOperationException("PinnedCommands not available from ConfigurationPartCommandPrompter");
    }

    /**
     * @see com.ralletix.core.CommandCatalog#partSelected(ConfigElement)
     */
    @Override
    public void partSelected(ConfigElement target) {
        // do nothing
    }

    /**
     * Looks for the {@link ConfigSection} of the configuration the user has typed in.
     *
     * @param configurationLine
     * @return the single matching section, the whole configuration for blank
     * input, or {@code null} if there is no unique match
     */
    private ConfigSection findConfiguration(String configurationLine) {
        ConfigSection target = null;
        String input = configurationLine.trim();
        List<ConfigSection> found = null;
        if (Strings.isNotEmpty(input)) {
            found = this.configuration.findSections(input, true);
            if (found.size() == 1) {
                target = found.get(0);
            }
        } else {
            target = this.configuration;
        }
        return target;
    }

    @Override
    public void dispose() {
        // Releases the cached styler, so markLabel must not run after dispose.
        this.styleCache.dispose();
    }
}
