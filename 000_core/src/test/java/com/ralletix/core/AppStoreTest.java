/*
 * Checks that a RecentList of JAXB-bound Options, kept in a LocalFileStore over App's storage
 * location, lands in the state directory and is read back by a fresh load. The list holds at most
 * two items, and four names are added, one of them twice.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAttribute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Stand-in for the stored options of the user interface. */
	public static class Options {
		/**
		 * JAXB writes the name as an XML attribute and needs the public no-argument constructor
		 * below to rebuild an Options on reading.
		 */
		@XmlAttribute
		public String name;

		public Options() {
		}

		Options(String name) {
			this.name = name;
		}

		/**
		 * Options are equal by name alone, so the second "b" added in the test equals the first.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Options && ((Options) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	private static String names(RecentList<Options> list) {
		StringBuilder names = new StringBuilder();
		for (Options options : list.getItems()) {
			names.append(options.name).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void recentListIsSavedUnderTheStateDirectoryAndReadBack() throws Exception {
		App.getInstance().setStateDirectory(folder.getRoot());
		FileStore store = new LocalFileStore(App.getInstance().getStorageLocation());
		JAXBContext context = JAXBContext.newInstance(RecentList.class, Options.class);

		RecentList<Options> list = RecentList.load(store, "options.xml", context, "Options");
		list.setCapacity(2);
		// With a capacity of 2, adding a, b, c and then b again is expected to leave "b c": "a" is
		// gone and "b" appears once, in front.
		for (String name : Arrays.asList("a", "b", "c", "b")) {
			list.add(new Options(name));
		}

		// The second load reads the same file with no explicit save call in between, so the adds
		// must already have reached the store.
		RecentList<Options> read = RecentList.load(store, "options.xml", context, "Options");
		assertEquals("b c", names(read));
		assertEquals(true, store.fileExists("options.xml"));
		// The stored file's parent is the temporary root, so the storage location is the state
		// directory itself.
		assertEquals(folder.getRoot(), new java.io.File(store.getPath("options.xml")).getParentFile());
	}
}
