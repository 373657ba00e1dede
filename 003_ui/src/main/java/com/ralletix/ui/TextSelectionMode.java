package com.ralletix.ui;

import org.eclipse.swt.widgets.Text;

/**
 * Which part of the address the router details select when the address field gets the focus
 * for a copied router, so the user can type over it. The preference
 * <code>CopyRouterSelectAddress</code> holds the {@link #name()} of one of these constants.
 */
public enum TextSelectionMode {

	/** Selects the whole address. */
	ALL {
		@Override
		public void select(Text text) {
			text.selectAll();
		}
	},

	/**
	 * Selects the digits at the end of the address, such as the last number of an IPv4 address,
	 * or the whole address when it does not end in digits.
	 */
	FINAL_NUMBERS {
		@Override
		public void select(Text text) {
			final String address = text.getText();
			int start = address.length();
			while (start > 0 && Character.isDigit(address.charAt(start - 1))) {
				start--;
			}
			if (start == address.length()) {
				text.selectAll();
			} else {
				// The end is exclusive, so the last character is included.
				text.setSelection(start, address.length());
			}
		}
	},

	/** Selects nothing and places the caret at the end of the address. */
	NONE {
		@Override
		public void select(Text text) {
			final int end = text.getText().length();
			text.setSelection(end, end);
		}
	};

	/**
	 * Selects this mode's part of the text.
	 *
	 * @param text
	 *            the text field holding the address
	 */
	public abstract void select(Text text);
}
