/*
 * Exercises ConfigurationModel over text parsed by IndentParser. It covers building the section
 * tree, finding elements by line and column or by path, merging damaged ranges, rewriting text for
 * move, copy and insert, refusing invalid drops, and diffing two models into a save script. Every
 * test parses a fresh model through parse, so edits made in one test never reach another.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConfigurationModelTest {

	/**
	 * Four top-level statements: hostname, interface eth0 with two indented children, the lone "!"
	 * line, and interface eth1 with one child.
	 */
	private static final String TEXT = "hostname r1\n" //$NON-NLS-1$
		+ "interface eth0\n" //$NON-NLS-1$
		+ " description uplink\n" //$NON-NLS-1$
		+ " ip address 10.0.0.1\n" //$NON-NLS-1$
		+ "!\n" //$NON-NLS-1$
		+ "interface eth1\n" //$NON-NLS-1$
		+ " shutdown\n"; //$NON-NLS-1$

	/**
	 * setText both stores and parses the text, so the returned model's tree can be queried at
	 * once; parse errors surface as ConfigurationException.
	 */
	private static ConfigurationModel parse(String text) throws ConfigurationException {
		ConfigurationModel model = new ConfigurationModel("/p/r1.cfg", new IndentParser()); //$NON-NLS-1$
		model.setText(text);
		return model;
	}

	@Test
	public void parsesTreeAndLooksUpByLocationAndPath() throws Exception {
		ConfigurationModel model = parse(TEXT);
		assertEquals(4, model.getChildren().size());
		ConfigSection eth0 = model.resolvePath("interface eth0"); //$NON-NLS-1$
		assertTrue(eth0.isSection());
		// Index 1 is eth0's second child, the address line.
		ConfigElement address = eth0.getChildren().get(1);
		assertSame(eth0, address.getParent());
		assertSame(model, address.getDocumentModel());
		// Edit paths join levels with " > ", while keys join them with a single space.
		assertEquals("interface eth0 > ip address 10.0.0.1", address.getEditPath()); //$NON-NLS-1$
		assertEquals("interface eth0 ip address 10.0.0.1", address.getKey()); //$NON-NLS-1$
		assertEquals(new LocationFactory(4, 2), address.getStart());
		assertEquals(new LocationFactory(4, 21), eth0.getEnd());

		// (3,5) falls inside the description line, so that child is returned. The range (3,2) to
		// (4,3) runs across both children, so the smallest section holding it is eth0.
		assertSame(eth0.getChildren().get(0), model.getElementAt(new LocationFactory(3, 5)));
		assertSame(eth0, model.findSection(new LocationFactory(3, 2), new LocationFactory(4, 3), false));
		// The insert point found at (1,1), the very start of the text, compares as BEFORE eth0.
		assertEquals(ConfigurationOption.BEFORE, model.findInsertPoint(new LocationFactory(1, 1), ConfigSection.class, false)
			.getTarget().compareWith(eth0));
		// With the loose flag true, "INTERFACE  eth0" still matches despite case and double space,
		// "int eth1 sh" matches by word prefixes, and "*" stands for any command. The strict
		// search for the full eth1 shutdown path finds the same element as the "* shut" search.
		assertEquals(Collections.singletonList(eth0), model.findParts("INTERFACE  eth0", true)); //$NON-NLS-1$
		assertEquals(1, model.findSections("int eth1 sh", true).size()); //$NON-NLS-1$
		assertEquals(Arrays.asList(model.findSections("* shut", true).get(0)), model.findSections("interface eth1 shutdown", false)); //$NON-NLS-1$ //$NON-NLS-2$
		// resolve maps the element onto a freshly parsed model of the same text and yields a
		// different but equivalent object.
		ConfigElement again = address.resolve(parse(TEXT));
		assertTrue(again != address && again.isEquivalent(address));
	}

	@Test
	public void damagedRangesMergeWhenTheyMeetAndEditsSpanTheirCommonSection() throws Exception {
		ConfigurationModel model = parse(TEXT);
		ConfigSection eth0 = model.resolvePath("interface eth0"); //$NON-NLS-1$
		ConfigSection range = new ConfigSection(ConfigSection.Kind.SECTION, "", new LocationFactory(2, 1), new LocationFactory(3, 5)); //$NON-NLS-1$
		assertTrue(new ConfigSection(ConfigSection.Kind.SECTION, "", new LocationFactory(3, 5), new LocationFactory(4, 3)).mergeInto(range)); //$NON-NLS-1$
		assertEquals(new LocationFactory(2, 1), range.getStart());
		assertEquals(new LocationFactory(4, 3), range.getEnd());
		assertFalse(new ConfigSection(ConfigSection.Kind.SECTION, "", new LocationFactory(6, 1), new LocationFactory(7, 2)).mergeInto(range)); //$NON-NLS-1$
		assertEquals(new LocationFactory(4, 3), range.getEnd());
		// spanTo yields the nearest common section. Two children of eth0 span to eth0, while eth0
		// and eth1 span to the model itself.
		assertSame(eth0, ((ConfigSection)eth0.getChildren().get(0)).spanTo((ConfigSection)eth0.getChildren().get(1)));
		assertSame(model, eth0.spanTo(model.resolvePath("interface eth1"))); //$NON-NLS-1$
	}

	@Test
	public void pathThatDoesNotResolveThrows() throws Exception {
		ConfigurationModel model = parse(TEXT);
		// The other text keeps interface eth0 but has no address line, so resolve throws, and the
		// message names the statement that found no match.
		ConfigElement address = model.resolvePath("interface eth0 > ip address 10.0.0.1"); //$NON-NLS-1$
		try {
			address.resolve(parse("interface eth0\n description x\n")); //$NON-NLS-1$
			fail();
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage().contains("ip address 10.0.0.1")); //$NON-NLS-1$
		}
	}

	@Test
	public void movesCopiesAndInsertsSectionsAsTextEdits() throws Exception {
		ConfigurationModel model = parse(TEXT);
		List<TextEdit> edits = model.move(Collections.singletonList(model.resolvePath("interface eth0 > ip address 10.0.0.1")), //$NON-NLS-1$
			model.resolvePath("interface eth1"), ConfigurationOption.OVERLAP); //$NON-NLS-1$
		assertEquals(2, edits.size());
		assertEquals("hostname r1\ninterface eth0\n description uplink\n!\ninterface eth1\n shutdown\n ip address 10.0.0.1\n", //$NON-NLS-1$
			model.getText());
		assertEquals(7, model.resolvePath("interface eth1 > ip address 10.0.0.1").getStart().getLine()); //$NON-NLS-1$

		// Copying eth1 BEFORE hostname puts its three lines at the top. Inserting "mtu 1500" with
		// OVERLAP on eth0 adds it as eth0's last child and gives it eth0's one-space child indent.
		model.copy(Collections.singletonList(model.resolvePath("interface eth1")), model.resolvePath("hostname r1"), //$NON-NLS-1$ //$NON-NLS-2$
			ConfigurationOption.BEFORE);
		model.insert("mtu 1500", model.resolvePath("interface eth0"), ConfigurationOption.OVERLAP); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("interface eth1\n shutdown\n ip address 10.0.0.1\nhostname r1\ninterface eth0\n description uplink\n mtu 1500\n" //$NON-NLS-1$
			+ "!\ninterface eth1\n shutdown\n ip address 10.0.0.1\n", model.getText()); //$NON-NLS-1$
	}

	@Test
	public void dropOntoOwnChildOrStatementOrOfAnEarlierTextFails() throws Exception {
		ConfigurationModel model = parse(TEXT);
		ConfigSection eth0 = model.resolvePath("interface eth0"); //$NON-NLS-1$
		ConfigSection description = model.resolvePath("interface eth0 > description uplink"); //$NON-NLS-1$
		// Two refused drops, each with OVERLAP. Onto eth0's own child, the error names eth0, the
		// section being moved. Onto the statement hostname r1, the error names that target. The
		// text must stay exactly TEXT afterwards.
		for (ConfigSection target : Arrays.asList(description, model.resolvePath("hostname r1"))) { //$NON-NLS-1$
			try {
				model.move(Collections.singletonList(eth0), target, ConfigurationOption.OVERLAP);
				fail();
			} catch (ConfigurationException e) {
				assertSame(target == description ? eth0 : target, e.getElement());
			}
		}
		assertEquals(TEXT, model.getText());

		// A part of the text before still names its model (the outline may decorate it), but is not moved.
		model.setText(TEXT);
		assertSame(model, description.getDocumentModel());
		try {
			// AFTER is used here, not OVERLAP, so the test expects the refusal to come from eth0
			// belonging to the replaced parse.
			model.move(Collections.singletonList(eth0), model.resolvePath("hostname r1"), ConfigurationOption.AFTER); //$NON-NLS-1$
			fail();
		} catch (ConfigurationException e) {
			assertSame(eth0, e.getElement());
		}
	}

	@Test
	public void comparesModelsAndMakesSaveScript() throws Exception {
		ConfigurationModel original = parse(TEXT);
		// The edited text drops hostname, changes eth0's description and adds eth2. The script
		// sends eth0 with only its changed line, then eth2 in full, and last a "no" line for the
		// removed hostname. The unchanged "!" and eth1 are left out.
		ConfigurationModel edited = parse("interface eth0\n description core\n ip address 10.0.0.1\n!\ninterface eth1\n shutdown\n" //$NON-NLS-1$
			+ "interface eth2\n mtu 1500\n"); //$NON-NLS-1$
		List<String> script = new ArrayList<>();
		for (ScriptLine line : edited.getScriptLines(original)) {
			script.add(line.getContent().toString());
		}
		assertEquals(Arrays.asList("interface eth0", " description core", "interface eth2", " mtu 1500", "no hostname r1"), script); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		List<String> removed = new ArrayList<>();
		// compare calls onLeftOnly for each section found only in the left model. The test expects
		// descending rightLoc to give the edited model, and only hostname to be reported.
		ConfigurationModel.compare(original, edited, new DiffVisitorAdapter() {
			@Override
			public void onLeftOnly(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc) {
				assertSame(edited, rightLoc.descend().getItem());
				removed.add(left.getCommandText());
			}
		});
		assertEquals(Collections.singletonList("hostname r1"), removed); //$NON-NLS-1$

		// An inner section under another parent is sent again, though its own text is the same.
		String bgp1 = "router bgp 1\n address-family ipv4\n  network 10.1.0.0\n"; //$NON-NLS-1$
		String bgp2 = "router bgp 2\n address-family ipv4\n  network 10.2.0.0\n"; //$NON-NLS-1$
		script.clear();
		// Each new network line sits under an address-family ipv4 whose own text is the same in
		// both bgp processes. The expected script still repeats the full parent chain for each
		// process, because the two address-family sections differ by parent.
		for (ScriptLine line : parse(bgp1 + "  network 10.1.0.9\n" + bgp2 + "  network 10.2.0.9\n").getScriptLines(parse(bgp1 + bgp2))) { //$NON-NLS-1$ //$NON-NLS-2$
			script.add(line.getContent().toString());
		}
		assertEquals(Arrays.asList("router bgp 1", " address-family ipv4", "  network 10.1.0.9", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"router bgp 2", " address-family ipv4", "  network 10.2.0.9"), script); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** A visitor doing nothing, for tests to override. */
	private static class DiffVisitorAdapter implements DiffVisitor<ConfigSection> {
		@Override
		public void onLeftOnly(ConfigCursor<? extends ConfigSection> leftLoc, ConfigSection left, ConfigCursor<? extends ConfigSection> rightLoc) {
			// nothing
		}

		@Override
		public void onRightOnly(ConfigCursor<? extends ConfigSection> leftLoc, ConfigCursor<? extends ConfigSection> rightLoc, ConfigSection right) {
			// nothing
		}

		@Override
		public void markPairChanged(ConfigCursor<? extends ConfigSection> l, ConfigSection left, ConfigCursor<? extends ConfigSection> r, ConfigSection right) {
			// nothing
		}

		@Override
		public boolean markContentChanged(ConfigCursor<? extends ConfigSection> l, ConfigSection left, ConfigCursor<? extends ConfigSection> r, ConfigSection right) {
			return false;
		}

		@Override
		public void onMismatch(ConfigCursor<? extends ConfigSection> l, ConfigSection left, ConfigCursor<? extends ConfigSection> r, ConfigSection right) {
			// nothing
		}

		@Override
		public void releaseItems(ConfigSection left, ConfigSection right) {
			// nothing
		}
	}
}
