/*
 * Builds the read-only text shown for an EditInput: the script lines for the pending changes of
 * the editor's configuration document, joined by the platform line separator. When there are no
 * changes, no configuration document, or a failure, the text holds an explanatory message instead,
 * so the viewer always gets a document. The result is a ScriptDocument that keeps the script lines
 * for position lookups and carries the router file's log marker. Saving is refused, and
 * SaveScriptEditor.activate refreshes the text through notifyElementMoved.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.Marker;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.PopupContext;
import com.ralletix.core.ScriptLine;
import com.ralletix.core.Strings;

/**
 * {@link org.eclipse.ui.texteditor.IDocumentProvider} for {@link SaveScriptEditor} instances. This implementation only
 * supports read requests: for an {@link EditInput} it renders the changes to be saved from the editor's configuration
 * document within its {@link #createDocument(Object) document} model.
 */
class ScriptDocumentProvider extends AbstractDocumentProvider {

    private final Logger logger;
    private final Marker marker;
    private final RalletixEditor editor;

    /**
     * Constructs a document provider linked to the given editor, which provides access to routing configuration.
     * 
     * @param configurationEditor provides configuration document model on top of associated router file
     */
    ScriptDocumentProvider(RalletixEditor configurationEditor) {
        if (null == configurationEditor) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing configurationEditor");
        }
        this.editor = configurationEditor;
        // The editor's edit input and router file must already be available here, since the marker
        // is derived once at construction and reused for every document built later.
        this.marker = MarkerUtil.fileMarker(editor.getEditInput().getRouterFile());
        this.logger = new LogContext(this.getClass(), marker);
    }

    @Override
    protected IDocument createDocument(Object element) {
        if (element instanceof EditInput) {
            EditInput input = (EditInput) element;
            String separator = Strings.lineSeparator();
            if (null != editor) {
                StringBuilder content = new StringBuilder();
                // Starts as an empty array so that the ScriptDocument built below always receives
                // a non-null array, even when getChanges is never reached or throws;
                // ScriptDocument rejects null.
                ScriptLine[] scriptLines = new ScriptLine[] {};
                try {
                    ConfigurationDocument document = editor.getConfigurationDocument();
                    if (null != document) {
                        scriptLines = input.getChanges(document);
                        if (scriptLines.length > 0) {
                            for (ScriptLine line : scriptLines) {
                                // The separator goes only between lines: for three lines a, b and
                                // c the text is a, separator, b, separator, c, with no trailing
                                // separator.
                                if (content.length() > 0) {
                                    content.append(separator);
                                }
                                content.append(line.getContent().toString());
                            }
                        } else {
                            // Messages begin with a separator, so they appear on the second line
                            // of the viewer.
                            content.append(separator).append("  No changes to save from the configuration file.");
                        }
                    } else {
                        content.append(separator).append("  No configuration file loaded.");
                    }
                } catch (PopupContext exception) {
                    // A PopupContext is treated as an invalid candidate configuration: it is
                    // logged as a warning only, and the formatted exception is written into the
                    // script text.
                    LogUtil.logWarning(this.logger, exception);
                    content.append("Candidate configuraion in Configuration Editor tab is invalid:")
                        .append(separator).append(separator)
                        .append("  ").append(ExceptionFormatter.format(exception));
                } catch (Exception exception) {
                    // Any other failure is logged as an error and the text refers the user to the
                    // Error Log view.
                    RalletixUi.log(this.logger, LogLevel.ERROR, exception);
                    content.append("Failure to prepare save script:")
                        .append(separator).append(separator)
                        .append("  ").append(ExceptionFormatter.format(exception))
                        .append(separator).append(separator)
                        .append("See Error Log view for more details");
                }
                // Built for every EditInput, including message-only texts; with an empty array,
                // findItemAt returns null for any position, so double-clicks on a message reveal
                // nothing.
                ScriptDocument document = new ScriptDocument(scriptLines, content.toString()); 
                document.setLogMarker(this.marker);
                return document;
            } else {
                return new Document();
            }
        } else {
            // Inputs that are not an EditInput get an empty plain document.
            return new Document();
        }
    }

    @Override
    protected IAnnotationModel createAnnotationModel(Object element) {
        // Script documents carry no annotation model, so no annotations are shown for them.
        return null;
    }

    @Override
    public boolean canSaveDocument(Object element) {
        // Together with doSaveDocument below, this keeps the provider read-only.
        return false;
    }

    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) {
        throw new UnsupportedOperationException("Save operations not supported for Save Scripts");
    }

    @Override
    protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
        return null;
    }

    /**
     * Signals that the given <code>input</code> has been moved onto itself, so that its document is rebuilt.
     * 
     * @param input moved input
     */
    final void notifyElementMoved(EditInput input) {
        this.fireElementMoved(input, input);
    }
}
