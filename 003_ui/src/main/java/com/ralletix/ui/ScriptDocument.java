package com.ralletix.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.slf4j.Marker;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogContext;
import com.ralletix.core.ScriptLine;

/**
 * Document shown by the {@link SaveScriptEditor}. It keeps the {@link ScriptLine}s it was built from so that the
 * configuration element under a text position can be found.
 */
class ScriptDocument extends Document {

    private final LogContext logger = new LogContext(this.getClass());
    private final ScriptLine[] lines;

    /**
     * Constructs a script document from the given sequence of persistent script lines.
     * 
     * @param scriptLines persistent script lines to render
     * @param content string to populate document
     */
    ScriptDocument(ScriptLine[] scriptLines, String content) {
        super(content);
        if (null == scriptLines) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing scriptLines");
        }
        // lines[i] must match document line i for findItemAt to map positions correctly.
        this.lines = scriptLines;
    }

    final void setLogMarker(Marker loggerMarker) {
        this.logger.setMarker(loggerMarker);
    }

    /**
     * Finds the item under the given text position using the internal ScriptLine table and offsets on its contents.
     * 
     * @param position text offset
     * @return configuration element at the given position, or null if there is none
     */
    final ConfigElement findItemAt(final int position) {
        try {
            int number = getLineOfOffset(position);
            // Lines past the end of the ScriptLine table, such as a trailing notice line, have no
            // element.
            if (number >= lines.length) {
                return null;
            } else {
                ScriptLine line = lines[number];
                // Column within the line, e.g. position 42 on a line starting at offset 30 gives
                // 12.
                int offset = position - getLineOffset(number);
                return (ConfigElement) line.getContent().findElement(offset);
            }
        } catch (BadLocationException exception) {
            // An offset outside the document is logged at debug level and treated as no element.
            this.logger.debug(ExceptionFormatter.format(exception));
            return null;
        }
    }
}
