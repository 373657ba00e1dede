package com.ralletix.core;

/**
 * One line of the script a save sends to the device, with the configuration element it comes from.
 */
public class ScriptLine {

	/**
	 * The text of a script line, which knows the element under each of its columns.
	 */
	public static class Content {

		private final String text;

		private final ConfigElement element;

		Content(String text, ConfigElement element) {
			this.text = text;
			this.element = element;
		}

		/**
		 * @param offset a 0-based column of the line
		 * @return the element the text at that column comes from, or null past the text
		 */
		public ConfigElement findElement(int offset) {
			// One element stands for the whole line, so every column from 0 through text.length()
			// inclusive gives it; for "abc", offsets 0 to 3 do, while -1 and 4 give null.
			return offset >= 0 && offset <= text.length() ? element : null;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final Content content;

	/**
	 * @param text    the line sent
	 * @param element the element it comes from
	 */
	public ScriptLine(String text, ConfigElement element) {
		this.content = new Content(text, element);
	}

	/** @return the text of the line */
	public Content getContent() {
		return content;
	}

	@Override
	public String toString() {
		return content.toString();
	}
}
