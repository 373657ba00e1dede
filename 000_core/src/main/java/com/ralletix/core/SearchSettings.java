package com.ralletix.core;

import java.io.Reader;
import java.util.Arrays;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.charfilter.MappingCharFilter;
import org.apache.lucene.analysis.charfilter.NormalizeCharMap;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;

/**
 * Text analysis settings of the configuration search index: the stop words left out of the index
 * and queries, the delimiter characters that separate words like white space does, and the
 * replacement characters mapped one by one (the n-th character "from" reads as the n-th
 * character "to"), so that for example <code>ip_address</code> and <code>ip-address</code> find
 * each other. Changed settings take effect for the files indexed and queries parsed afterwards.
 */
public final class SearchSettings {

	/** Stop words, as the StandardAnalyzer's English set. */
	private static volatile CharArraySet stopWords = EnglishAnalyzer.ENGLISH_STOP_WORDS_SET;

	/** Characters separating words. */
	private static volatile String delimiterChars = "(|&)^"; //$NON-NLS-1$

	/** Characters to replace. */
	private static volatile String replacementCharsFrom = "_"; //$NON-NLS-1$

	/** Replacements, by position in {@link #replacementCharsFrom}. */
	private static volatile String replacementCharsTo = "-"; //$NON-NLS-1$

	private SearchSettings() {
	}

	/**
	 * @param words stop words separated by white space; <code>null</code> or empty for none
	 */
	public static void setStopWords(final String words) {
		final String text = words == null ? "" : words.trim(); //$NON-NLS-1$
		// Case is ignored when stop words are matched. Trimming first keeps leading white space
		// from adding an empty word.
		stopWords = CharArraySet.unmodifiableSet(new CharArraySet(
				text.isEmpty() ? Arrays.<String>asList() : Arrays.asList(text.split("\\s+")), true)); //$NON-NLS-1$
	}

	/**
	 * @param chars characters that separate words, as white space does; <code>null</code> for none
	 */
	public static void setDelimiterChars(final String chars) {
		delimiterChars = chars == null ? "" : chars; //$NON-NLS-1$
	}

	/**
	 * @param chars characters replaced by those at the same position of the "to" characters
	 */
	public static void setReplacementCharsFrom(final String chars) {
		replacementCharsFrom = chars == null ? "" : chars; //$NON-NLS-1$
	}

	/**
	 * @param chars replacements of the "from" characters at the same position
	 */
	public static void setReplacementCharsTo(final String chars) {
		replacementCharsTo = chars == null ? "" : chars; //$NON-NLS-1$
	}

	/**
	 * Creates the analyzer of the current settings: replacement and delimiter characters are mapped
	 * first (offsets still point into the original text), then the text is split at white space,
	 * lower-cased and stripped of stop words.
	 *
	 * @return a new analyzer
	 */
	static Analyzer createAnalyzer() {
		// Each setting is read once into a local, so one analyzer works with one consistent set of
		// settings even if a setter runs meanwhile.
		final CharArraySet words = stopWords;
		final NormalizeCharMap.Builder builder = new NormalizeCharMap.Builder();
		boolean mapped = false;
		final String from = replacementCharsFrom;
		final String to = replacementCharsTo;
		// "From" characters without a counterpart are left as they are.
		for (int i = 0; i < Math.min(from.length(), to.length()); i++) {
			// A character mapped to itself needs no entry, e.g. from "_-" to "__" maps only "-" to
			// "_".
			if (from.charAt(i) != to.charAt(i)) {
				builder.add(String.valueOf(from.charAt(i)), String.valueOf(to.charAt(i)));
				mapped = true;
			}
		}
		final String delimiters = delimiterChars;
		for (int i = 0; i < delimiters.length(); i++) {
			// A delimiter that is also a "from" character keeps its replacement, or stays as it is
			// when mapped to itself, and does not split words. The builder also takes one mapping
			// per character. With the defaults, "a|b" reads "a b" and gives two words.
			if (from.indexOf(delimiters.charAt(i)) < 0) {
				builder.add(String.valueOf(delimiters.charAt(i)), " "); //$NON-NLS-1$
				mapped = true;
			}
		}
		// With no mapping, initReader passes the text through unchanged.
		final NormalizeCharMap charMap = mapped ? builder.build() : null;
		return new Analyzer() {
			@Override
			protected TokenStreamComponents createComponents(final String fieldName) {
				// The tokenizer must stay the source of the components, so the character mapping
				// set up in initReader is applied before splitting.
				final Tokenizer source = new WhitespaceTokenizer();
				final TokenStream result = new StopFilter(new LowerCaseFilter(source), words);
				return new TokenStreamComponents(source, result);
			}

			@Override
			protected Reader initReader(final String fieldName, final Reader reader) {
				return charMap == null ? reader : new MappingCharFilter(charMap, reader);
			}

			@Override
			protected Reader initReaderForNormalization(final String fieldName, final Reader reader) {
				// Terms normalized for queries get the same character mapping as indexed text, so
				// that "ip_address" still meets "ip-address". Normalizing only lower-cases and
				// removes no stop words.
				return initReader(fieldName, reader);
			}

			@Override
			protected TokenStream normalize(final String fieldName, final TokenStream in) {
				return new LowerCaseFilter(in);
			}
		};
	}
}
