/*
 * Menu action for one completion proposal. Its label is the mnemonic-numbered proposal name, and
 * running it replaces the combo text with the completion text that the proposal source builds from
 * the current text and this proposal.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

import com.ralletix.core.CompletionProposal;

class CommandOptionAction extends Action {
   private final CompletionProposal commandOption;
   private QuickInsertDialog owner;

   /**
    * Constructor
    * 
    * @param commandOption
    *           must not be null
    */
   protected CommandOptionAction(QuickInsertDialog owner,
      CompletionProposal commandOption, int idx)
   {
      this.owner = owner;
      if (commandOption == null) {
         throw new NullPointerException(getClass().getSimpleName()
            + ": " + "missing commandOption");
      }
      this.commandOption = commandOption;
      // idx % 10 keeps the mnemonic a single digit: index 3 gives "&3 - name", and index 10 gives
      // "&0 - name".
      String text = String.format("&%d - %s", idx % 10, commandOption.getName());
      // Only the first entry shows the quick-insert shortcut, because that shortcut runs the first
      // proposal.
      if (idx == 1) {
         text = KeyBindingUtil.withShortcutTab(text, owner.quickInsertKeyStrokes);
      }
      setText(text);
      setToolTipText(commandOption.getDescription());
   }

   @Override
   public void run() {
      String modifiedPrompt = owner.getProposalSource().getCompletionText(owner.getComboControl().getText(), commandOption);
      owner.setComboText(modifiedPrompt);
   }
}
