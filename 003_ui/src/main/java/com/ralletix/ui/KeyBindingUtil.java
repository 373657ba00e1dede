/*
 * Looks up the key bindings of workbench commands and formats them or matches them against SWT key
 * events. A private BindingManager gets the workbench's scheme definitions, locale and platform
 * once, and its bindings and active scheme are reloaded on every lookup. getShortcutText and
 * getKeyStrokes build on that lookup. matches and matchesAny compare a key event, turned into a
 * KeyStroke, with given strokes.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.ContextManager;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Provides utilities for looking up keyboard bindings to commands.
 *
 */
public class KeyBindingUtil {

    private static final Logger logger = LoggerFactory.getLogger(KeyBindingUtil.class);

    /**
     * All static methods share this one instance, and each lookup loads it again, so results
     * reflect the bindings at the time of the call.
     */
    private static BindingManager bindingManager = new BindingManager(new ContextManager(), new CommandManager());

    static {
        // initialize bindings
        IBindingService service = (IBindingService) PlatformUI.getWorkbench().getService(IBindingService.class);
        // Each workbench scheme gets a scheme defined here with the same id, name, description and
        // parent id.
        Scheme[] schemes = service.getDefinedSchemes();
        if (schemes != null) {
            // The try encloses the whole loop, so if one scheme throws NotDefinedException, the
            // error is logged and the schemes after it stay undefined.
            try {
                for (int i = 0; i < schemes.length; i++) {
                    Scheme sourceScheme = schemes[i];
                    Scheme scheme = bindingManager.getScheme(sourceScheme.getId());
                    scheme.define(sourceScheme.getName(), sourceScheme.getDescription(), sourceScheme.getParentId());
                }
            } catch (NotDefinedException exception) {
                RalletixUi.log(logger, LogLevel.ERROR, exception);
            }
        }

        bindingManager.setLocale(service.getLocale());
        bindingManager.setPlatform(service.getPlatform());
    }

    /**
     * Returns the short-cut text for the given command.
     * 
     * @param commandId
     *            the command id
     * @return the short-cut text or {@code null} if none
     */
    public static String getShortcutText(String commandId) {
        TriggerSequence[] triggerSequences = getActiveTriggers(commandId);
        if (triggerSequences.length > 0) {
            return triggerSequences[0].format();
        }
        return null;
    }

    private static TriggerSequence[] getActiveTriggers(String commandId) {
        IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(
            IBindingService.class);
        // Bindings are copied in again on each call, so any change to the workbench bindings since
        // the last lookup is seen.
        bindingManager.setBindings(bindingService.getBindings());
        try {
            Scheme activeScheme = bindingService.getActiveScheme();
            // If the workbench reports no active scheme, or setting it fails and is logged, the
            // manager keeps the scheme it already had.
            if (activeScheme != null) {
                bindingManager.setActiveScheme(activeScheme);
            }
        } catch (NotDefinedException exception) {
            RalletixUi.log(logger, LogLevel.ERROR, exception);
        }

        ICommandService commandService = (ICommandService) PlatformUI.getWorkbench()
            .getAdapter(ICommandService.class);
        Command command = commandService.getCommand(commandId);
        ParameterizedCommand pcmd = new ParameterizedCommand(command, null);
        // Context is disregarded, so a binding counts even when its context is not active.
        return bindingManager.getActiveBindingsDisregardingContextFor(pcmd);
    }

    /**
     * Returns the key strokes for the given command.
     * 
     * @param commandId
     *            the command id
     * @return the key strokes
     */
    public static KeyStroke[] getKeyStrokes(String commandId) {
        TriggerSequence[] sequences = getActiveTriggers(commandId);
        List<KeyStroke> strokesList = new ArrayList<KeyStroke>(sequences.length);
        for (TriggerSequence sequence : sequences) {
            // Only single-stroke sequences are kept, and a chord such as Ctrl+X followed by Ctrl+S
            // is skipped. The result can therefore be empty while getShortcutText still returns
            // text.
            if (sequence.getTriggers().length == 1 && sequence.getTriggers()[0] instanceof KeyStroke) {
                strokesList.add((KeyStroke) sequence.getTriggers()[0]);
            }
        }
        return strokesList.toArray(new KeyStroke[strokesList.size()]);
    }

    public static boolean matches(final KeyStroke keyBinding, final KeyEvent event) {
        return keyBinding.equals(toKeyStroke(event));
    }

    public static KeyStroke toKeyStroke(final KeyEvent event) {
        // The event becomes an accelerator built from its unmodified character and modifier mask,
        // and that becomes a KeyStroke that can be compared with equals.
        return SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(event));
    }

    public static boolean matchesAny(final KeyStroke[] keyBindings, final KeyEvent event) {
        if (keyBindings != null) {
            for (KeyStroke keyBinding : keyBindings) {
                if (matches(keyBinding, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String withShortcut(String text, KeyStroke[] keyBindings) {
        if (keyBindings != null && keyBindings.length > 0) {
            // Text "Save" with a first stroke that formats as Ctrl+S gives "Save (Ctrl+S)". Null
            // or empty strokes return the text unchanged.
            return String.format("%s (%s)", text, keyBindings[0].format());
        }
        return text;
    }

    public static String withShortcutTab(String text, KeyStroke[] keyBindings) {
        if (keyBindings != null && keyBindings.length > 0) {
            return String.format("%s\t%s", text, keyBindings[0].format());
        }
        return text;
    }
}
