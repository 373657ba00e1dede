/*
 * Runs a declarations search from inside the editor. It looks up the configuration element at a
 * document offset, hands that element and its keyword to the wrapped FindDeclarationsAction, and
 * runs the action if it is enabled. When the element has no keyword, the editor status line shows
 * a warning instead.
 */
package com.ralletix.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.Keyword;
import com.ralletix.core.Severity;

public class DeclarationHyperlinkAction extends BaseEditorAction
{
  private final FindDeclarationsAction action;

  public DeclarationHyperlinkAction(FindDeclarationsAction action, String prefix, RalletixEditor editor)
  {
    super(FindDeclarationsAction.bundle,
          prefix,
          editor);
    // A null action throws NullPointerException naming this class. The definition id is copied so
    // that this action answers the same command as the wrapped one.
    if(action != null) {
      this.action = action;

      setActionDefinitionId(action.getActionDefinitionId());
    }
    else {
      throw new NullPointerException(this.getClass().getSimpleName() +
                                     ": missing declarationAction");
    }
  }

  @Override
  protected ITextSelection computeSelection(IDocument document, int offset, int length)
  {
    if (document instanceof ConfigurationDocument)
    {
      ConfigurationDocument configDoc = (ConfigurationDocument)document;

      ConfigElement element = configDoc.findElementAt(offset);

      // Documents that are not a ConfigurationDocument, and offsets outside any element, do
      // nothing.
      if (element != null)
      {
        Keyword keyword = element.getKeyword();
        action.setSelection(element, keyword);

        if (action.isEnabled())
        {
          action.run();
        }
        else if (keyword == null)
        {
          WorkbenchSelectionUtil.setEditorStatus((IEditorPart)getEditor(),
              Severity.WARNING,
              "Keyword/value not recognized");
        }
      }
    }
    // Always null: the search runs as a side effect and no text selection is produced.
    return null;
  }
}
